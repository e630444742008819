/*
 * Holds a Hibernate Criterion in the inherited criterion field together with a value whose text
 * toString returns.
 */
package est.commons.dao.criteria;

import est.commons.dao.EstCriteria;

import org.hibernate.criterion.Criterion;

public class LessEqualObject extends EstCriteria {
	
	private Object obj;

	public LessEqualObject(Criterion c, Object obj) {
		// A wrapped value is unwrapped into the parameter itself, so the check below sees the
		// inner value; a plain value is stored unchanged by both branches.
		if(obj instanceof LessEqualObject)
			obj = ((LessEqualObject)obj).getObj();
		else
			this.obj=obj;

		if(obj instanceof LessEqualObject){
			obj = ((LessEqualObject)obj).getObj();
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
