/*
 * Dispatches tasks from the Acceptor to a fixed pool of Worker threads and settles each task
 * afterwards. The dispatch loop takes the first UNHANDLED task and moves it to the queue's tail
 * while any REAL dependency is unfinished. Otherwise it marks the task EXECUTING, records it as
 * running and submits a Worker. finishWork either runs the task's finish hooks, including those of
 * its repeat tasks, or sends it back for another try, and it resets the cache once the Acceptor
 * holds nothing.
 */
package est.commons.framework;

import est.commons.framework.cache.CacheController;
import est.commons.framework.calc.CalcStrategyFactory;
import est.commons.framework.calc.Worker;
import est.commons.framework.store.StoreStrategyFactory;
import est.commons.framework.store.manage.StoreManager;
import est.commons.framework.task.StopTask;
import est.commons.framework.task.Task;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;

public class Master implements Runnable{

	/**
	 * Default pool size when no thread count is given.
	 */
	public static final int MAX_WORKER = 30;
	
	private static final Logger LOGGER = Logger.getLogger(Master.class); 
	private final Acceptor acceptor;
	private final CalcStrategyFactory calcFactory;
	private final StoreStrategyFactory storeFactory;
	private StoreManager storeManager;
	private final CacheController cache;
	
	private ExecutorService pool = null;
	
	/**
	 * True while nothing has been dispatched since the last full drain; dispatch clears it and
	 * finishWork sets it again.
	 */
	private boolean isNoTask = true;
	
	public Master(Acceptor acceptor, CalcStrategyFactory calcFactory,StoreStrategyFactory storeFactory,CacheController cache) {
		this(acceptor, calcFactory,storeFactory, cache, MAX_WORKER);
	}
	
	public Master(Acceptor acceptor, CalcStrategyFactory calcFactory,StoreStrategyFactory storeFactory,CacheController cache , int threadSize) {
		this.acceptor = acceptor;
		this.calcFactory = calcFactory;
		this.storeFactory = storeFactory;
		this.cache = cache;
		pool = Executors.newFixedThreadPool(threadSize);
	}
	
	public void setStoreManager(StoreManager storeManager){
		this.storeManager = storeManager;
	}
	
	@Override
	public void run() {
		dispatch();
	}
	
	private void dispatch(){
		Task task = null;
		while(true){
			try{
				task = acceptor.takeOneTask();
				if(task == null){
					Thread.sleep(1000);
					continue;
				}
				if(task instanceof StopTask){
					// running workers finish; then the pool's threads end
					pool.shutdown();
					break;
				}
				boolean allHandled = true;
				// Dependencies flagged other than REAL are ignored; one unfinished REAL dependency
				// is enough to hold the task back.
				for(Task relyTask : task.getDepent().values()){
					if(relyTask.getVirtualFalg().equals(Task.REAL)){
						if(!isTaskFinish(relyTask)){
							allHandled = false;
							break;
						}
							
					}
				}
				if(!allHandled){
					// Removing and re-adding moves the task to the tail, so the next takeOneTask
					// can find another UNHANDLED task first.
					acceptor.removeSchdulingTask(task);
					acceptor.put2SchedulingTask(task);
					continue;
				}
				if(isNoTask){
					isNoTask = false;
				}
				// EXECUTING makes takeOneTask skip it; the running map gets the task before the
				// queue loses it, so the task is in at least one of them at every step.
				task.setStatus(Task.EXECUTING);
				acceptor.add2RunningTaskList(task);
				acceptor.removeSchdulingTask(task);
				Worker worker = new Worker(this, task, calcFactory, storeFactory, storeManager);
				pool.submit(worker);
			}catch (RejectedExecutionException e){
				LOGGER.error(e.getLocalizedMessage() , e);
				task.setStatus(Task.UNHANDLED);
			}catch(Exception e){
				LOGGER.error(e.getLocalizedMessage() , e);
			}
		}
	}
	
	/**
	 * Synchronized so concurrent calls update retry counts and run the empty check one at a time.
	 */
	public synchronized void finishWork(Task task){
		if(isTaskFinish(task)){
			task.onFinish();
			taskSuccess(task);
		}else{
			taskFail(task);
		}
		acceptor.removeRunningTask(task);
		if(acceptor.isEmpty()){
			LOGGER.info("All tasks have been finished and reset cache");
			if(cache != null)
				cache.resetCache();
			isNoTask = true;
		}
	}

	
	/**
	 * task is finished when it is neither new nor running,
	 * and a failed task has reached its max retry times
	 */
	public static boolean isTaskFinish(Task task) {
		// Example: FAIL with 2 of 3 retries used is not finished and is retried; with 3 of 3 it
		// counts as finished, as does any status other than the three tested.
		long status = task.getStatus();
		if (status == Task.UNHANDLED 
				|| status == Task.EXECUTING
				||(status == Task.FAIL && task.getCurrentRetryTimes().compareTo(task.getMaxRetryTimes()) < 0 )) {
			return false;
		}
		return true;
	}
	
	private void taskFail(Task task){
		// Only FAIL counts against the retry limit; an UNHANDLED or EXECUTING task is requeued
		// with its count unchanged.
		if(task.getStatus() == Task.FAIL)
			task.setCurrentRetryTimes(task.getCurrentRetryTimes() + 1L);
		task.setStatus(Task.UNHANDLED);
		acceptor.put2SchedulingTask(task);
	}
	
	private void taskSuccess(Task task){
		handleRepeat(task);
	}
	
	/**
	 * Each repeat task takes the original's status and runs its own onFinish, then the walk
	 * recurses depth first through its repeat list.
	 */
	private void handleRepeat(Task task) {
		List<Task> repeatTasks = task.getRepeat();
		for (Task repeatTask : repeatTasks) {
			repeatTask.setStatus(task.getStatus());
			repeatTask.onFinish();
			handleRepeat(repeatTask);
		}
	}
}
