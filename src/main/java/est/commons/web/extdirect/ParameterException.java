/*
 * Checked exception that carries only a message.
 */
package est.commons.web.extdirect;

public class ParameterException extends Exception {
	private static final long serialVersionUID = -5985851021500098216L;
	public ParameterException(String msg) {
		super(msg);
	}
}
