/*
 * Constants read by ConstFilter in the configuration test; notFinal is left out.
 */
package est.commons.configuration.consts;

public class Limits implements Constants {
	public static final int MAX = 5;
	public static final String SHARED = "const";
	public static String notFinal = "x";
}
