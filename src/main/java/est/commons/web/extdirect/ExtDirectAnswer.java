/*
 * Reply to one query: the copy constructor takes action, method, type and tid from the query, and
 * the answer adds the result and an execution time set separately.
 */
package est.commons.web.extdirect;

class ExtDirectAnswer extends ExtDirectDTO {
	private static final long serialVersionUID = 2966457428852471528L;
	private final Object result;
	private long execTime;

	ExtDirectAnswer(ExtDirectQuery query, Object result) {
		super(query);
		this.result = result;
	}

	Object getResult() {
		return result;
	}
	
	public long getExecTime() {
		return execTime;
	}

	public void setExecTime(long exec) {
		this.execTime = exec;
	}

}
