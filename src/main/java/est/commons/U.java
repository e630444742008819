/*
 * Converts loose values into typed numbers, lists and dates. Every number conversion goes through
 * toDecimal, which parses the trimmed text of the object as a BigDecimal and then narrows it to
 * Long, Integer or Double. The list forms apply the same conversion to each item, and the text
 * forms split comma-separated text first. Bad input gives null rather than an exception, so list
 * results can hold null entries.
 */
package est.commons;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static conversions used by Json and JsConfig. A number conversion gives null for null, blank
 * or non-numeric text, e.g. toLong("true") is null.
 */
public class U {

	public static Long toLong(Object o) {
		BigDecimal d = toDecimal(o);
		// longValue drops any fraction, so toLong("3.9") is 3; BigDecimal also reads exponents, so
		// toLong("1e3") is 1000.
		return d == null ? null : d.longValue();
	}

	public static Double toDouble(Object o) {
		BigDecimal d = toDecimal(o);
		return d == null ? null : d.doubleValue();
	}

	public static Integer toInteger(Object o) {
		BigDecimal d = toDecimal(o);
		return d == null ? null : d.intValue();
	}

	private static BigDecimal toDecimal(Object o) {
		if (o == null)
			return null;
		try {
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// 逗号分隔的文本, 空文本得到空结果
	private static String[] split(String s) {
		// String.split drops trailing empty items but keeps inner ones: "1,,2," gives three items
		// with an empty middle one, which the number lists turn into null.
		if (s == null || s.trim().length() == 0)
			return new String[0];
		return s.split(",");
	}

	public static Long[] toLongArray(String s) {
		return toLongList(s).toArray(new Long[0]);
	}

	public static Double[] toDoubleArray(String s) {
		return toDoubleList(s).toArray(new Double[0]);
	}

	public static String[] toStringArray(String s) {
		return toStringList(s).toArray(new String[0]);
	}

	public static List<Long> toLongList(String s) {
		List<Long> list = new ArrayList<Long>();
		for (String item : split(s))
			list.add(toLong(item));
		return list;
	}

	public static List<Double> toDoubleList(String s) {
		List<Double> list = new ArrayList<Double>();
		for (String item : split(s))
			list.add(toDouble(item));
		return list;
	}

	public static List<String> toStringList(String s) {
		List<String> list = new ArrayList<String>();
		// Items are trimmed, so " a, b" gives [a, b].
		for (String item : split(s))
			list.add(item.trim());
		return list;
	}

	public static List<Long> toLongList(List<?> l) {
		List<Long> list = new ArrayList<Long>();
		for (Object o : l)
			list.add(toLong(o));
		return list;
	}

	public static List<Double> toDoubleList(List<?> l) {
		List<Double> list = new ArrayList<Double>();
		for (Object o : l)
			list.add(toDouble(o));
		return list;
	}

	public static List<String> toStringList(List<?> l) {
		List<String> list = new ArrayList<String>();
		// Null elements stay null rather than becoming the text "null".
		for (Object o : l)
			list.add(o == null ? null : o.toString());
		return list;
	}

	/**
	 * Text that does not fit the pattern gives null.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			// parse reads from the start of the text and may ignore trailing characters, so
			// "2024-01-02x" with yyyy-MM-dd still gives a date.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String parseDate(Date date, String pattern) {
		// Formats the date as text with the pattern, the reverse of the other parseDate.
		return new SimpleDateFormat(pattern).format(date);
	}
}
