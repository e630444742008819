/*
 * Unchecked ext-direct error with a debug message and a where string. The message-and-cause form
 * stores the cause's toString as where rather than as the exception's cause; the message-only form
 * leaves where null, and the cause-only form leaves both null.
 */
package est.commons.web.extdirect;

@SuppressWarnings("serial")
class ExtDirectException extends RuntimeException {
	private String message;
	private String where;

	public ExtDirectException(Throwable throwable) {
		super(throwable);
	}

	public ExtDirectException(String message, Throwable throwable) {
		this(message, throwable.toString());
	}

	private ExtDirectException(String message, String where) {
		super(message);
		this.message = message;
		this.where = where;
	}

	public ExtDirectException(String message) {
		super(message);
		this.message = message;
	}

	public String getDebugMessage() {
		return message;
	}

	public String getWhere() {
		return where;
	}
}
