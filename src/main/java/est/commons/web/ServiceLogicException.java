/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package est.commons.web;

public class ServiceLogicException extends RuntimeException {
	
	private static final long serialVersionUID = -5188451875891659647L;

	public ServiceLogicException(String msg) {
		super(msg);
	}
}
