package est.commons.web;

/**
 * Answer of a service call: a success flag and a message. The no-argument form is a success.
 */
public class BaseResult {
	private boolean success = true;
	private String msg;

	public BaseResult() {

	}

	public BaseResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
