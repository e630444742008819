/*
 * Holds pending tasks grouped by batch store strategy and hands out one strategy's whole list at a
 * time. Every method locks on StoreCenter.class, so all instances share a single lock.
 */
package est.commons.framework.store.manage;

import est.commons.framework.store.BatchStoreStrategy;
import est.commons.framework.task.Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StoreCenter {
	private static final Logger logger = Logger.getLogger(StoreCenter.class);

	/**
	 * An entry stays once it is created; taking a batch swaps in an empty list instead of removing
	 * the key.
	 */
	private Map<BatchStoreStrategy, List<Task>> store = null;

	public StoreCenter() {
		store = new HashMap<BatchStoreStrategy, List<Task>>();
	}

	/**
	 * When several strategies have pending tasks, the last non-empty entry in HashMap iteration
	 * order is taken and the others wait for later calls; returns null when every list is empty.
	 */
	public StoreTask getNextTask() {
		StoreTask task = null;

		synchronized (StoreCenter.class) {
			Iterator<Map.Entry<BatchStoreStrategy, List<Task>>> itr = store
					.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<BatchStoreStrategy, List<Task>> e = itr.next();
				if (e.getValue().size() == 0)
					continue;
				task = new StoreTask(e.getKey(), e.getValue());
			}

			// The taken list now belongs to the StoreTask, and the fresh list means later adds
			// never reach the batch being stored.
			if (task != null)
				store.put(task.getStrategy(), new LinkedList<Task>());
		}

		return task;
	}

	public int size() {
		int size = 0;
		synchronized (StoreCenter.class) {
			Iterator<Map.Entry<BatchStoreStrategy, List<Task>>> itr = store
					.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<BatchStoreStrategy, List<Task>> e = itr.next();
				size += e.getValue().size();
			}
		}

		return size;
	}

	public boolean empty() {
		synchronized (StoreCenter.class) {
			// size() takes the same lock again, which Java's reentrant monitors allow.
			return size() == 0;
		}
	}

	public void addTask(BatchStoreStrategy storeStrategy, Task task) {
		synchronized (StoreCenter.class) {
			if (!store.containsKey(storeStrategy)) {
				store.put(storeStrategy, new LinkedList<Task>());
			}

			store.get(storeStrategy).add(task);
		}
	}
}
