package est.commons.dao;

import java.util.List;

/**
 * One page of a query, with the count of every match.
 */
public class QueryResult<T> {
	private List<T> resultlist;
	private Long totalrecord;

	public QueryResult(List<T> resultlist, Long totalrecord) {
		this.resultlist = resultlist;
		this.totalrecord = totalrecord;
	}

	public List<T> getResultlist() {
		return resultlist;
	}

	public Long getTotalrecord() {
		return totalrecord;
	}
}
