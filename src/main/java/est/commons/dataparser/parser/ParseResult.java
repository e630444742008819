/*
 * Carries the objects produced by one parse. It also holds a store type, which decides whether a
 * StoreWorker saves the objects one by one or as one list, and a status that ParseWorker reports
 * to the master.
 */
package est.commons.dataparser.parser;

import java.util.LinkedList;
import java.util.List;

public class ParseResult {
	public static final long STORE_DEFAULT = 0l;
	public static final long STORE_BATCH = 1l;
	public static final long STORE_SINGLE = 2l;

	public static final long STATUS_SUCCESS = 0l;
	public static final long STATUS_ERROR = 1l;
	public static final long STATUS_HOLDON = 2l;

	/**
	 * No setter exists here, so the value stays STORE_DEFAULT unless a subclass changes it.
	 * StoreCenter and StoreWorker treat every value other than STORE_SINGLE as batch.
	 */
	protected Long storeType = STORE_DEFAULT;
	protected Long status = STATUS_SUCCESS;
	protected List<Object> rstList = new LinkedList<Object>();

	public ParseResult() {
	}

	public ParseResult(long status) {
		this.status = status;
	}

	/**
	 * Appends the other result's objects to this list and returns this. This object's own status
	 * and store type are kept, and null adds nothing.
	 */
	public ParseResult combinResult(ParseResult rst) {
		if (rst != null) {
			this.rstList.addAll(rst.getRstList());
		}
		return this;
	}

	public Long getStoreType() {
		return this.storeType;
	}

	/**
	 * Returns the live list, so changes made by callers alter this result.
	 */
	public List<Object> getRstList() {
		return rstList;
	}

	public void setRstList(List<Object> rstList) {
		this.rstList = rstList;
	}

	public void addRst(Object rst) {
		this.rstList.add(rst);
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}
}
