/*
 * Persists one StoreTask's batch through its strategy. It then marks every task in the batch
 * SUCCESS or FAIL by the strategy's boolean result and reports each task through
 * master.finishWork.
 */
package est.commons.framework.store.manage;

import est.commons.framework.Master;
import est.commons.framework.task.Task;

import org.apache.log4j.Logger;

public class StoreWorker implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(StoreWorker.class);

	private final Master master;
	private final StoreTask storeTask;
	
	public StoreWorker(Master master,StoreTask storeTask) {
		this.master = master;
		this.storeTask = storeTask;
	}

	public void run() {
		boolean rst = false;
		try {
			rst = storeTask.getStrategy().storeTaskDatas(storeTask.getTasks());
			LOGGER.debug(Thread.currentThread().getName()
					+ " store finished,strategy:"
					+ storeTask.getStrategy().getClass().getSimpleName()
					+ ",taskSize:"
					+ storeTask.getTasks().size());
		} catch (Exception e) {
			rst = false;
			LOGGER.error(Thread.currentThread().getName(), e);
		} catch (Throwable t) {
			rst = false;
			LOGGER.error(Thread.currentThread().getName(), t);
		}

		for (Task task : storeTask.getTasks()) {
			if (rst) {
				task.setStatus(Task.SUCCESS);
			} else {
				task.setStatus(Task.FAIL);
			}

			master.finishWork(task);
		}

	}
}
