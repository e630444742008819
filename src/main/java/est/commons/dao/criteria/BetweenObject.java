/*
 * Holds an already built criterion in the field inherited from EstCriteria, together with start
 * and end bounds that are kept only for reading.
 */
package est.commons.dao.criteria;

import est.commons.dao.EstCriteria;

import org.hibernate.criterion.Criterion;

/**
 * Stores the two bounds alongside criterion c.
 */
public class BetweenObject extends EstCriteria {
	private Object start;
	private Object end;

	public BetweenObject(Criterion c, Object start, Object end) {
		this.criterion = c;
		this.start = start;
		this.end = end;
	}

	public Object getStart() {
		return start;
	}

	public Object getEnd() {
		return end;
	}
}
