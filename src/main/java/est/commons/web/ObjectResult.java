package est.commons.web;

/**
 * A BaseResult that also carries one data object.
 */
public class ObjectResult<T> extends BaseResult {
	private T data;

	public ObjectResult(boolean success, String msg, T data) {
		super(success, msg);
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
