/*
 * Pairs a batch store strategy with the list of tasks it must persist; the list is kept as given,
 * not copied.
 */
package est.commons.framework.store.manage;

import est.commons.framework.store.BatchStoreStrategy;
import est.commons.framework.task.Task;

import java.util.List;

public class StoreTask {
	private BatchStoreStrategy storeStrategy;
	private List<Task> tasks;

	public StoreTask(BatchStoreStrategy storeStrategy, List<Task> tasks) {
		this.storeStrategy = storeStrategy;
		this.tasks = tasks;
	}

	public BatchStoreStrategy getStrategy() {
		return this.storeStrategy;
	}

	public List<Task> getTasks() {
		return this.tasks;
	}
}
