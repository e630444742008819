/*
 * Contract for persisting one task's data and reporting success as a boolean.
 */
package est.commons.framework.store;

import est.commons.framework.task.Task;

public interface StoreStrategy {
	boolean storeTaskData(Task task);
}
