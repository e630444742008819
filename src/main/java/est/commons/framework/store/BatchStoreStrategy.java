/*
 * Store strategy that can also persist a whole list of tasks in one call.
 */
package est.commons.framework.store;

import est.commons.framework.task.Task;

import java.util.List;

public interface BatchStoreStrategy extends StoreStrategy {
	boolean storeTaskDatas(List<Task> tasks);
}
