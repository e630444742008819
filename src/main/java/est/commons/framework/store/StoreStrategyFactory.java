/*
 * Contract for picking the store strategy to use for a given task.
 */
package est.commons.framework.store;

import est.commons.framework.task.Task;

public interface StoreStrategyFactory {
	StoreStrategy getStrategy(Task task);
}
