/*
 * Hibernate result transformer for native queries. The constructor indexes the result class's
 * properties by their lowercased names. Each row then becomes a Json: keyed by lowercased column
 * alias when the class is Json, or otherwise by matching property name, and then copied into a new
 * instance by toBean. transformList returns the list unchanged.
 */
package est.commons.dao;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.transform.ResultTransformer;

/**
 *自定义hibernate结果转换器
 * 
 */
public class SqlResultTransformer implements ResultTransformer {
	private static final long serialVersionUID = 8022068765097376144L;
	private Class<?> resultClass = null;
	private Map<String, String> descriptors = new HashMap<String, String>();

	public SqlResultTransformer(Class<?> resultClass) {
		this.resultClass = resultClass;
		if (!this.resultClass.equals(Json.class)) {
			PropertyDescriptor[] propertyDescriptors = PropertyUtils
					.getPropertyDescriptors(resultClass);
			for (PropertyDescriptor descriptor : propertyDescriptors) {
				descriptors.put(descriptor.getName().toLowerCase(),
						descriptor.getName());
			}
		}
	}

	public Object transformTuple(Object[] tuple, String[] aliases) {
		try {
			Json json = new Json();
			for (int i = 0; i < aliases.length; i++) {
				if (resultClass.equals(Json.class)) {
					// 全部小写
					json.put(aliases[i].toLowerCase(), tuple[i]);
				} else {

					// Aliases match properties only by ignoring case, so USERNAME fills userName
					// but USER_NAME fills nothing. Unmatched columns are dropped.
					String name = descriptors.get(aliases[i].toLowerCase());
					if (name != null) {
						json.put(name, tuple[i]);
					}
				}
			}
			if (resultClass.equals(Json.class))
				return json;
			return json.toBean(resultClass);
		} catch (Exception e) {
			// A failing row is printed and fails the query instead of becoming null.
			e.printStackTrace();
			throw e;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List transformList(List collection) {
		return collection;
	}
}
