/*
 * Builds a subquery restriction: a DetachedCriteria over the entity, projected to the join
 * property and filtered by the stored criteria, is the set for an "in" test on the caller's key.
 */
package est.commons.dao.criteria;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Property;

public class JoinObject {
    private Class<?> entity;
    private String join;
    private Criterion[] criterions;

    public JoinObject(Class<?> entity, String join, Criterion[] criterions) {
        this.entity = entity;
        this.join = join;
        this.criterions = criterions;
    }

    /**
     * Builds "key in (select join from entity where criterions)".
     */
    public Criterion getCriterion(String key) {
        DetachedCriteria detached = DetachedCriteria.forClass(entity);
        detached.setProjection(Property.forName(join));
        // Criteria are added in array order and all must hold; an empty array gives an unfiltered
        // subquery, and a null array throws NullPointerException.
        for (Criterion c : criterions) {
            detached.add(c);
        }
        return Property.forName(key).in(detached);
    }
}
