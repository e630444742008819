/*
 * Holds a Hibernate Criterion, stored in the inherited criterion field, together with a value
 * whose text toString returns.
 */
package est.commons.dao.criteria;

import est.commons.dao.EstCriteria;

import org.hibernate.criterion.Criterion;

public class GreatThanObject extends EstCriteria {
    private Object obj;

    public GreatThanObject(Criterion c, Object obj) {
        // A value that is already a GreatThanObject is unwrapped one level, so its inner value is
        // stored instead of the wrapper.
        if (obj instanceof GreatThanObject) {
            this.obj = ((GreatThanObject) obj).getObj();
            criterion = c;
        } else {
            this.obj = obj;
            criterion = c;
        }
    }

    public Object getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return obj.toString();
    }
}
