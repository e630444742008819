/*
 * Holds a Hibernate Criterion that only subclasses or same-package code assign.
 */
package est.commons.dao;

import org.hibernate.criterion.Criterion;

public class EstCriteria {
	protected Criterion criterion;
	public Criterion getCriterion(){
		return this.criterion;
	}
}
