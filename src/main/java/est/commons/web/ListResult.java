/*
 * Response body holding a list of items together with a total record count, on top of the
 * BaseResult fields.
 */
package est.commons.web;

import est.commons.dao.QueryResult;

import java.util.List;

public class ListResult<T> extends BaseResult {
	private Long total;
	private List<T> items;

	public ListResult() {

	}

	/**
	 * The total is the list's own size, so items must not be null here.
	 */
	public ListResult(List<T> items) {
		this(items.size(), items);
	}

	public ListResult(Integer total, List<T> items) {
		// Unboxing a null Integer total throws NullPointerException.
		this((long) total, items);
	}

	public ListResult(Long total, List<T> items) {
		this.total = total;
		this.items = items;
	}

	public ListResult(QueryResult<T> list) {
		this(list.getTotalrecord(), list.getResultlist());
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

}
