/*
 * Remote action over ItemDao: list forwards the criteria to find, and save refuses data that
 * matches an existing item before persisting it.
 */
package est.commons.web.example;

import est.commons.dao.Json;
import est.commons.web.ListResult;
import est.commons.web.ObjectResult;
import est.commons.web.ServiceLogicException;
import est.commons.web.extdirect.EstOptional;
import est.commons.web.extdirect.EstRequired;
import est.commons.web.extdirect.ExtRemoteAction;
import est.commons.web.extdirect.ExtRemoteMethod;

/**
 * Ext.Direct action of the example web application, the bean "itemAction".
 */
@ExtRemoteAction
public class ItemAction {
	private ItemDao itemDao;

	// 只有name可作为查询条件
	@ExtRemoteMethod
	@EstOptional(name = "name")
	public ListResult<Item> list(Json criteria) {
		return new ListResult<Item>(itemDao.find(criteria));
	}

	@ExtRemoteMethod
	@EstRequired(name = "name")
	public ObjectResult<Item> save(Json data) {
		// findOne restricts on every entry of data, so only an item equal on all the given fields
		// counts as a duplicate, not merely one with the same name.
		if (itemDao.findOne(data) != null) {
			throw new ServiceLogicException("名称[" + data.s("name") + "]已存在");
		}
		return new ObjectResult<Item>(true, "", itemDao.persist(data));
	}

	public void setItemDao(ItemDao itemDao) {
		this.itemDao = itemDao;
	}
}
