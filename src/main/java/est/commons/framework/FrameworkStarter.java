/*
 * Wires the framework together and launches it. It creates one Acceptor holding tasks, a Monitor
 * feeding it from the TaskGenerator, a Master dispatching tasks to a worker pool, and a
 * StoreManager that the Master keeps. The constructors all funnel into the nine-argument one,
 * where a null argument keeps that component's own default. Nothing runs until start, which
 * schedules the Monitor and the Master on a shared scheduler and gives the store manager and the
 * acceptor their own threads.
 */
package est.commons.framework;

import est.commons.framework.cache.CacheController;
import est.commons.framework.calc.CalcStrategyFactory;
import est.commons.framework.generator.TaskGenerator;
import est.commons.framework.optimizer.impl.ReduceOptimizer;
import est.commons.framework.store.StoreStrategyFactory;
import est.commons.framework.store.manage.StoreManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FrameworkStarter {
	/**
	 * Static, so all starters share these two threads: the Master's endless dispatch loop holds
	 * one, and the Monitor's periodic scans use the other.
	 */
	private static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);
	private static Logger logger = Logger
			.getLogger(FrameworkStarter.class);
	private final Acceptor acceptor;
	private final Monitor monitor;
	private Master master;
	private StoreManager storeManager;
	private Integer taskScanInterval = 1;

	public FrameworkStarter(TaskGenerator generator ,
	                        CalcStrategyFactory calcFactory ,
	                        StoreStrategyFactory storeFactory,
	                        CacheController cache){
		// All nulls: an Acceptor cap of 1000, 30 Master workers and StoreManager's one-argument
		// constructor.
		this(generator, calcFactory, storeFactory, cache, null , null , null , null , null);
	}

	public FrameworkStarter(TaskGenerator generator ,
	                        CalcStrategyFactory calcFactory ,
	                        StoreStrategyFactory storeFactory,
	                        CacheController cache , Integer batchTaskSize){
		this(generator, calcFactory, storeFactory, cache, batchTaskSize, null , null , null , null);
	}

	public FrameworkStarter(TaskGenerator generator, CalcStrategyFactory calcFactory,
	                        StoreStrategyFactory storeFactory,
	                        CacheController cache,
	                        Integer batchTaskSize,
	                        Integer storeWorkerThread,
	                        Integer storeTimeOut,
	                        Integer workThreadSize,
	                        Integer maxRunningTaskSize) {
		if(maxRunningTaskSize != null){
			acceptor  = new Acceptor(maxRunningTaskSize);
		}else{
			acceptor  = new Acceptor();
		}
		// Each starter registers a ReduceOptimizer, so Acceptor's optimizer list starts non-empty
		// and queued tasks go through optimize rather than the plain addAll paths.
		acceptor.addOptimizer(new ReduceOptimizer());
		monitor = new Monitor(generator, acceptor);
		if(workThreadSize != null){
			master = new Master(acceptor, calcFactory, storeFactory,cache , workThreadSize);
		}else{
			master = new Master(acceptor, calcFactory, storeFactory,cache);
		}
		// A null store setting keeps its StoreManager default: batch size 50, one store thread and
		// 5000 ms.
		if(batchTaskSize != null || storeWorkerThread != null || storeTimeOut != null){
			storeManager = new StoreManager(master , batchTaskSize != null ? batchTaskSize : 50 ,
					storeWorkerThread != null ? storeWorkerThread : 1 , storeTimeOut != null ? storeTimeOut : 5000);
		}else{
			storeManager = new StoreManager(master);
		}
		// Master and StoreManager refer to each other, so the link is made after both exist and
		// before start hands the Master to the scheduler.
		master.setStoreManager(storeManager);
	}

	public FrameworkStarter(TaskGenerator generator, CalcStrategyFactory calcFactory,
	                        StoreStrategyFactory storeFactory,
	                        CacheController cache,
	                        Integer batchTaskSize,
	                        Integer workThreadSize,
	                        Integer taskScanInterval){
		this(generator, calcFactory, storeFactory, cache, batchTaskSize , null , null , workThreadSize , null);
		// Set after delegation, replacing the default scan interval of 1 second.
		this.taskScanInterval = taskScanInterval;
	}

	public FrameworkStarter(TaskGenerator generator, CalcStrategyFactory calcFactory,
	                        StoreStrategyFactory storeFactory,
	                        CacheController cache,
	                        Integer batchTaskSize,
	                        Integer storeWorkerThread,
	                        Integer storeTimeOut,
	                        Integer workThreadSize,
	                        Integer maxRunningTaskSize,
	                        Integer taskScanInterval){
		this(generator, calcFactory, storeFactory, cache, batchTaskSize , storeWorkerThread , storeTimeOut , workThreadSize , maxRunningTaskSize);
		this.taskScanInterval = taskScanInterval;
	}

	public void start() {
		// First scan after 1 second, then taskScanInterval seconds after each scan ends.
		scheduledExecutor.scheduleWithFixedDelay(monitor, 1, taskScanInterval, TimeUnit.SECONDS);
		// 10000 microseconds is 10 ms; dispatch only returns after a StopTask.
		scheduledExecutor.schedule(master,10000, TimeUnit.MICROSECONDS);

		Thread t = new Thread(storeManager);
		t.start();

		// The acceptor's run loop never returns on its own, so it needs a thread of its own.
		Thread acceptorThread = new Thread(acceptor);
		acceptorThread.start();

		logger.info("DataDispose Framework has started!");
	}

}
