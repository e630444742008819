package est.commons.dao;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;

/**
 * The one BeanUtilsBean shared by Json and EstConfiguration. A Json parsed from text holds numbers
 * as Double and dates as text: these converters turn them into Long, Integer, Double and Date
 * properties, and an absent value stays null instead of 0.
 */
public class EstBeanUtils {
	private static final BeanUtilsBean BEAN_UTILS;

	static {
		ConvertUtilsBean convert = new ConvertUtilsBean();
		convert.register(new LongConverter(null), Long.class);
		convert.register(new IntegerConverter(null), Integer.class);
		convert.register(new DoubleConverter(null), Double.class);
		DateConverter date = new DateConverter(null);
		date.setPatterns(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		convert.register(date, Date.class);
		BEAN_UTILS = new BeanUtilsBean(convert);
	}

	public static BeanUtilsBean getBeanUtils() {
		return BEAN_UTILS;
	}
}
