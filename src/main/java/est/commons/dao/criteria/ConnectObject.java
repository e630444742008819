package est.commons.dao.criteria;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Tree criterion, as Oracle's START WITH id = value CONNECT BY PRIOR id = parentId.
 */
public class ConnectObject {
	private Class<?> entity;
	private String id;
	private String parentId;
	private Object value;

	public ConnectObject(Class<?> entity, String id, String parentId, Object value) {
		this.entity = entity;
		this.id = id;
		this.parentId = parentId;
		this.value = value;
	}

	/**
	 * Builds "key in (value and every descendant of it)". The descendants are read level by level:
	 * the rows whose parentId holds an id found so far, until no new id turns up.
	 */
	@SuppressWarnings("unchecked")
	public Criterion getCriterion(String key, Session session) {
		Set<Object> ids = new LinkedHashSet<Object>();
		ids.add(value);
		List<Object> level = new ArrayList<Object>(ids);
		while (!level.isEmpty()) {
			List<Object> children = session.createCriteria(entity)
					.setProjection(Projections.property(id))
					.add(Restrictions.in(parentId, level)).list();
			level = new ArrayList<Object>();
			for (Object child : children) {
				if (ids.add(child)) {
					level.add(child);
				}
			}
		}
		return Restrictions.in(key, ids);
	}
}
