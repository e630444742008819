/*
 * Serializable base for ext-direct requests and replies: action and method names, a type of rpc or
 * exception, and tid. The no-argument constructor starts with empty strings, a null type and tid
 * 0; the copy constructor lets an answer echo the fields of its query.
 */
package est.commons.web.extdirect;

import java.io.Serializable;

class ExtDirectDTO implements Serializable {
	private static final long serialVersionUID = -5156719075225159949L;
	private String action;
	private String method;
	private Type type;
	private int tid;

	public static enum Type {
		rpc, exception
	};

	ExtDirectDTO() {
		this.action = "";
		this.method = "";
		this.type = null;
		this.tid = 0;
	}

	ExtDirectDTO(ExtDirectDTO dto) {
		this.action = dto.action;
		this.method = dto.method;
		this.type = dto.type;
		this.tid = dto.tid;
	}

	String getAction() {
		return action;
	}

	void setAction(String action) {
		this.action = action;
	}

	String getMethod() {
		return method;
	}

	void setMethod(String method) {
		this.method = method;
	}

	Type getType() {
		return type;
	}

	void setType(Type type) {
		this.type = type;
	}

	int getTid() {
		return tid;
	}

	void setTid(int tid) {
		this.tid = tid;
	}
}
