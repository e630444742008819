package est.commons.efile;

/**
 * 用于向Efile外部提供一些方法
 *
 */
public class Util {

	/**
	 * 判断字符串是否为null或""<br/>
	 * 若为null或""返回true<br/>
	 * 否则返回false
	 * @param param 字符串
	 * @return boolean 若为null或""返回true,否则返回false
	 */
	public static boolean isNullOrEmpty(String param) {
		// Whitespace-only strings count as non-empty here.
		return param == null || param.length() == 0;
	}//end method

}
