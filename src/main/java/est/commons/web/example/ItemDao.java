/*
 * Item data access that inherits everything from BaseDaoImpl.
 */
package est.commons.web.example;

import est.commons.dao.impl.BaseDaoImpl;

public class ItemDao extends BaseDaoImpl<Item> {
}
