/*
 * Fetches the next value of the named database sequence with a native query on dual and returns it
 * as a long.
 */
package est.commons.dao;

import org.hibernate.Session;
import org.hibernate.type.LongType;

public class DaoUtils {
 
	public static long getNextSequenceValue(String sequenceName, Session session) {
		return (Long)
			session.createSQLQuery("select " + sequenceName + ".nextval as id from dual").
			addScalar("id", LongType.INSTANCE).uniqueResult();
	}
	
}
