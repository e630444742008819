/*
 * Carries a string value, optionally with a Hibernate Criterion; the one-argument constructor does
 * not assign the inherited criterion field.
 */
package est.commons.dao.criteria;

import est.commons.dao.EstCriteria;

import org.hibernate.criterion.Criterion;

public class LikeObject extends EstCriteria {
    private String obj;

    public LikeObject(String obj) {
        this.obj = obj;
    }

    public LikeObject(Criterion c, String obj) {
        this.criterion = c;
        this.obj = obj;
    }

    public String getObj() {
        return obj;
    }
}
