/*
 * Holds a Hibernate Criterion in the inherited criterion field together with a value whose text
 * toString returns.
 */
package est.commons.dao.criteria;

import est.commons.dao.EstCriteria;

import org.hibernate.criterion.Criterion;

public class LessThanObject extends EstCriteria {
	
	private Object obj;

	public LessThanObject(Criterion c, Object obj) {
		// A LessThanObject passed as the value is unwrapped one level to its inner value.
		if(obj instanceof LessThanObject){
			this.obj = ((LessThanObject)obj).getObj();
			this.criterion=c;
		}else{
			this.obj=obj;
			this.criterion=c;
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
