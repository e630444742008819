/*
 * Holds tasks between generation and execution. Incoming batches are split by partition: tasks
 * without one go into a scheduling queue, and partitioned tasks wait in per-partition queues until
 * the run loop releases them into that same queue. Every merge into a queue passes the registered
 * optimizers in turn, each returning the queue to keep, under the lock object listSem. A
 * dispatcher reads the first UNHANDLED task with takeOneTask, then records it with
 * add2RunningTaskList and drops it with removeSchdulingTask. isEmpty reports when the scheduling
 * queue, the waiting map and the running map are all drained.
 */
package est.commons.framework;

import est.commons.framework.optimizer.Optimizer;
import est.commons.framework.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class Acceptor implements Runnable{
	
	private static final Logger logger = Logger.getLogger(Acceptor.class);
	
	/**
	 * Not final because each optimizer's optimize call may hand back a different queue, which
	 * replaces this one; swaps happen under listSem.
	 */
	private Queue<Task> schedulingTaskList = new ConcurrentLinkedQueue<Task>();
	private final List<Optimizer> optList = new ArrayList<Optimizer>();
	private final Object listSem = new Object();
	/**
	 * Per-partition queues of tasks held back from scheduling; the run loop removes a key as a
	 * whole when it releases that partition.
	 */
	private final Map<Object, Queue<Task>> waitingTaskMap = new ConcurrentHashMap<Object, Queue<Task>>();
	/**
	 * Keyed by Task.getHashCode, so two running tasks with the same hash code share one entry.
	 */
	private final Map<String , Task> runningTaskMap = new ConcurrentHashMap<String , Task>();

	/**
	 * Cap checked by takeOneTask; stays 1000 unless the int constructor is used.
	 */
	private int maxRunningTaskSize = 1000;

	public Acceptor(int maxRunningTaskSize){
		this.maxRunningTaskSize = maxRunningTaskSize;
	}

	public Acceptor(){

	}

	/**
	 * Logs each queued task's hash code with a running index starting at 0.
	 */
	public void printUnhandleTaskTree(){
		Long i = 0L;
		for(Iterator<Task> it = schedulingTaskList.iterator();it.hasNext();){
			Task t = it.next();
			logger.info("unhandledTasks" + (i++) + " " + t.getHashCode());
		}
	}

	public Acceptor addOptimizer(Optimizer optimizer){
		optList.add(optimizer);
		return this;
	}
	
	public Acceptor removeOptimizer(Optimizer optimizer){
		optList.remove(optimizer);
		return this;
	}
	
	public List<Optimizer> getOptimizers(){
		return optList;
	}
	
	public void accept(List<Task> taskList){
		add2Queue(taskList);
	}

	
	private void addToList(List<Task> taskList){
		if(taskList == null || taskList.size() == 0){
			return;
		}
		synchronized (listSem) {
			for(Optimizer opt : optList){
				schedulingTaskList = opt.optimize(schedulingTaskList, taskList);
			}
		}
	}
	
	/**
	 * Example: a batch of A (no partition), B and C (partition p1) and D (p2) puts A into
	 * schedulingTaskList, B then C into p1's waiting queue and D into p2's, keeping each
	 * partition's input order.
	 */
	private void add2Queue(List<Task> taskList){
		if(taskList == null || taskList.size() == 0){
			return;
		}
		synchronized (listSem) {
			Map<Object , List<Task>> mapWaitingPartition = new HashMap<Object , List<Task>>();
			List<Task> waitingTasks = new LinkedList<Task>();

			for(Task task : taskList){
				Object partition = task.getPartition();
				if(partition == null){
					waitingTasks.add(task);
				}else{
					List<Task> tasks = mapWaitingPartition.get(partition);
					if(tasks == null){
						tasks = new LinkedList<Task>();
						mapWaitingPartition.put(partition , tasks);
					}
					tasks.add(task);
				}
			}
			// Each optimizer gets the queue left by the one before it plus the new tasks, and the
			// queue it returns is kept.
			for(Optimizer opt : optList){
				schedulingTaskList = opt.optimize(schedulingTaskList, waitingTasks);
			}
			// Without optimizers the tasks are queued as they are.
			if(optList.isEmpty()){
				schedulingTaskList.addAll(waitingTasks);
			}

			for(Object partition : mapWaitingPartition.keySet()){
				Queue<Task> partitionTasks = waitingTaskMap.get(partition);
				if(partitionTasks == null){
					partitionTasks = new ConcurrentLinkedQueue<Task>();
				}

				for(Iterator<Optimizer> it = optList.iterator();it.hasNext();){
					Optimizer opt = it.next();
					partitionTasks = opt.optimize(partitionTasks, mapWaitingPartition.get(partition));
				}
				if(optList.isEmpty()){
					partitionTasks.addAll(mapWaitingPartition.get(partition));
				}
				// The optimizer chain may return a new queue object, so the result is stored back;
				// a partition seen for the first time gets its map entry here too.
				waitingTaskMap.put(partition , partitionTasks);
			}
		}
	}

	/**
	 * Same merge for tasks already grouped by partition: a null partition targets
	 * schedulingTaskList, any other key that partition's waiting queue; the run loop passes null
	 * to release a partition.
	 */
	private void add2Queue(Queue<Task> taskList , Object partition){
		if(taskList == null || taskList.size() == 0){
			return;
		}
		synchronized (listSem){
			if(partition == null){
				for(Optimizer opt : optList){
					schedulingTaskList = opt.optimize(schedulingTaskList, taskList);
				}
				if(optList.isEmpty()){
					schedulingTaskList.addAll(taskList);
				}
			}else{
				Queue<Task> partitionTasks = waitingTaskMap.get(partition);
				if(partitionTasks == null){
					partitionTasks = new ConcurrentLinkedQueue<Task>();
				}
				for(Optimizer opt : optList){
					partitionTasks = opt.optimize(partitionTasks, taskList);
				}
				if(optList.isEmpty()){
					partitionTasks.addAll(taskList);
				}
				waitingTaskMap.put(partition , partitionTasks);
			}
		}
	}

	private void addToMap(List<Task> taskList){
		if(taskList == null || taskList.size() == 0){
			return;
		}
		Long batchNo = null;
		synchronized (listSem) {
			batchNo = taskList.get(0).getBatchNo();
		}
		if(batchNo == null)
			batchNo = -1L;
	}
	
	/**
	 * The task stays in the queue and the caller must remove it, so a repeated call returns the
	 * same task until its status changes.
	 */
	public Task takeOneTask(){
		synchronized (listSem) {
			// The check is strictly greater, so with the default 1000 a task is still returned
			// while 1000 are running.
			if(runningTaskMap.size() > maxRunningTaskSize){
				return null;
			}
			if(schedulingTaskList.size() == 0){
				return null;
			}else{
				// first task still in the new state
				for(Iterator<Task> it = schedulingTaskList.iterator(); it.hasNext();){
					Task task = it.next();
					if(task.getStatus().equals(Task.UNHANDLED)){
						return task;
					}
				}
			}
		}
		return null;
	}
	
	public void removeSchdulingTask(Task task){
		synchronized (listSem) {
			schedulingTaskList.remove(task);
		}
	}

	public void removeRunningTask(Task task){
		runningTaskMap.remove(task.getHashCode());
	}

	public void put2SchedulingTask(Task task){
		synchronized (listSem) {
			schedulingTaskList.add(task);
		}
	}

	public int getUnhandledTaskSize(){
		synchronized (listSem) {
			return schedulingTaskList.size();
		}
	}

	@Override
	public void run() {
		while (true){
			boolean bSleep = true;
			synchronized (listSem){
				Object readyPartition = null;
				for(Iterator<Object> it = waitingTaskMap.keySet().iterator();it.hasNext();){
					Object partition = it.next();
					Queue<Task> tasks = waitingTaskMap.get(partition);
					// An empty queue, or a head task whose getPartition now returns null, marks
					// the partition ready; the first such key found ends the scan.
					if(tasks == null || tasks.size() == 0){
						readyPartition = partition;
						break;
					}
					Task task = tasks.peek();
					if(task.getPartition() == null){
						readyPartition = partition;
						break;
					}
				}
				if(readyPartition != null){
					Queue<Task> tasks = waitingTaskMap.remove(readyPartition);
					if(tasks != null && tasks.size() > 0){
						// Passing null sends the released tasks through the optimizers into
						// schedulingTaskList instead of back into waitingTaskMap; listSem is
						// reentrant, so the nested lock does not block.
						add2Queue(tasks , null);
					}
					bSleep = false;
				}
			}
			try {
				// Sleeps one second only when nothing was released, so ready partitions drain one
				// after another without pause.
				if(bSleep){
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				// an interrupt stops the acceptor thread
				logger.error("" , e);
				return;
			}
		}

	}

	/**
	 * Master.finishWork calls this after dropping a finished task to decide when to reset the
	 * cache.
	 */
	public boolean isEmpty(){
        return schedulingTaskList.isEmpty() && waitingTaskMap.isEmpty() && runningTaskMap.isEmpty();
    }

	public void add2RunningTaskList(Task task){
		runningTaskMap.put(task.getHashCode() , task);
	}
}
