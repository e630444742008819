/*
 * Answer of type exception that carries a message and a where string; the query's fields are
 * copied as for any answer, and the result is an empty string.
 */
package est.commons.web.extdirect;

class ExceptionAnswer extends ExtDirectAnswer {

	private static final long serialVersionUID = 2745657106987271773L;
	private final String message;
	private final String where;

	ExceptionAnswer(ExtDirectQuery query, String message, String where) {
		super(query, "");
		this.message = message;
		this.where = where;
		setType(Type.exception);
	}

	String getMessage() {
		return message;
	}

	String getWhere() {
		return where;
	}
}
