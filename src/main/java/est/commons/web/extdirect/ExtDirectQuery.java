/*
 * Incoming client request: the ExtDirectDTO fields plus a data list that is created once and
 * handed out directly, so callers fill it in place and in order.
 */
package est.commons.web.extdirect;

import java.util.LinkedList;
import java.util.List;

/**
 * 前台请求
 *
 */
class ExtDirectQuery extends ExtDirectDTO {
	
	private static final long serialVersionUID = -2203316780168934521L;
	private final List<Object> data = new LinkedList<Object>();
	
	List<Object> getData() {
		return data;
	}
	
}
