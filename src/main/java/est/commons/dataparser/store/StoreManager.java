/*
 * Runs an endless loop that takes tasks from its StoreCenter and submits each one as a StoreWorker
 * to a fixed pool of 10 threads. Parse workers feed the center concurrently through addResult.
 */
package est.commons.dataparser.store;

import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.store.strategy.StoreStrategy;
import est.commons.dataparser.worker.StoreWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class StoreManager implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(StoreManager.class);
	private static final long TIMEOUT = 5000;
	private static final int MAX_WORKER = 10;
	private StoreCenter center = new StoreCenter();
	private ExecutorService pool = Executors.newFixedThreadPool(MAX_WORKER);

	public void run() {
		while (true) {
			StoreTask task = null;
			// addResult sends no notify, so a result added during this wait is collected after the
			// timeout, at most 5000 ms later.
			if (center.empty()) {
				synchronized (StoreManager.class) {
					try {
						StoreManager.class.wait(TIMEOUT);
					}
					catch (InterruptedException e) {
						// The interrupt is logged and the loop continues. The wait has already
						// cleared the interrupted flag.
						LOGGER.error(e.getMessage(), e);
					}
				}
			}

			// This can still be null if nothing arrived during the wait. The loop then checks
			// again.
			task = center.getNext();
			if (task != null) {
				dispatch(task);
			}
		}
	}

	private void dispatch(StoreTask task) {
		StoreWorker worker = new StoreWorker(task.getStoreStrategy(),
				task.getParseResult());
		// The pool queue is unbounded, so tasks beyond the 10 running threads wait in memory.
		pool.submit(worker);
	}

	public void addResult(StoreStrategy storeStrategy, ParseResult rst) {
		center.add(storeStrategy, rst);
	}
}
