/*
 * Loops forever, taking one strategy's pending batch at a time from a StoreCenter and submitting
 * it to a fixed thread pool as a StoreWorker. Producers call add, which wakes an idle loop through
 * StoreManager.class's monitor once batchSize or more tasks are pending.
 */
package est.commons.framework.store.manage;

import est.commons.framework.Master;
import est.commons.framework.store.BatchStoreStrategy;
import est.commons.framework.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class StoreManager implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(StoreManager.class);

	private StoreCenter store = null;

	private Master master;

	private int batchSize = 50;
	private long timeOut = 5000;

	private static final int MAX_WORKER = 1;

	private ExecutorService pool = null;

	/**
	 * storeWorkerThread sets the pool size; batchSize and storeTimeOut replace the defaults of 50
	 * and 5000 ms.
	 */
	public StoreManager(Master master, int batchSize, int storeWorkerThread,
			long storeTimeOut) {
		this.master = master;
		this.batchSize = batchSize;
		this.timeOut = storeTimeOut;
		this.pool = Executors.newFixedThreadPool(storeWorkerThread);

		store = new StoreCenter();
	}

	/**
	 * Uses one worker thread and the defaults of batch size 50 and timeout 5000 ms.
	 */
	public StoreManager(Master master) {
		this.master = master;
		this.pool = Executors.newFixedThreadPool(MAX_WORKER);

		store = new StoreCenter();
	}

	/**
	 * The loop waits only when nothing is pending, and any queued tasks are taken at once.
	 * Example: with batchSize 50 and timeOut 5000, if 10 tasks arrive during a wait, no notify is
	 * sent and they are taken when the wait ends, within 5000 ms.
	 */
	public void run() {
		while (true) {
			StoreTask storetask = null;
			if (store.empty()) {
				synchronized (StoreManager.class) {
					try {
						StoreManager.class.wait(timeOut);
					} catch (InterruptedException e) {
						LOGGER.info("StoreManager.class Notified");
					}
				}
			}

			storetask = store.getNextTask();
			if (storetask != null)
				dispatch(storetask);
		}
	}

	private void dispatch(StoreTask storetask) {
		StoreWorker worker = new StoreWorker(master, storetask);

		pool.submit(worker);
	}

	public void add(BatchStoreStrategy storeStrategy, Task task) {
		store.addTask(storeStrategy, task);
		if (store.size() >= batchSize) {
			synchronized (StoreManager.class) {
				StoreManager.class.notifyAll();
			}
		}
	}
}
