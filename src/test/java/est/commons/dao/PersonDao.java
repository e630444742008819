/*
 * Gives Person the inherited BaseDaoImpl operations, with nothing added.
 */
package est.commons.dao;

import est.commons.dao.impl.BaseDaoImpl;

public class PersonDao extends BaseDaoImpl<Person> {
}
