/*
 * Base task that files itself under a cached hash-code string produced by genHashCode. Dependency
 * and father maps are keyed by that string, and the static addToMap and addToList helpers keep one
 * task per key. A later duplicate is merged into the task already held, which takes on its REAL
 * flag, gen flags and dependencies and records it as a repeat.
 */
package est.commons.framework.task;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractTask implements Task {

	public static final Logger LOGGER = Logger
			.getLogger(AbstractTask.class);

	// 重复的任务
	protected List<Task> repeatTasks = new LinkedList<Task>();
	// 依赖的任务
	protected Map<String, Task> depentTasks = new LinkedHashMap<String, Task>();
	// 任务产出，也就是父任务
	protected Map<String, Task> fatherTasks = new LinkedHashMap<String, Task>();

	protected Long batchNo;
	protected Long maxExecTime;
	protected Long maxRetryTimes;
	protected Long retryTimes = 0L;
	protected Long priority; // 值越大，权重越大
	protected Long virtualFalg;
	protected Long status = UNHANDLED;
	protected boolean isGenDown = false;
	protected boolean isGenUp = false;
	protected Object result;

	protected String hashCode = null;
	protected Long storeStatus = null;
	protected Long storeType = 0L;

	/**
	 * Guards depentTasks, fatherTasks and status; the other fields are read and written without
	 * it.
	 */
	private final Object sem = new Object();

	public AbstractTask(Long batchNo, Long maxExecTime, Long maxRetryTimes,
			Long priority) {
		this.batchNo = batchNo;
		this.maxExecTime = maxExecTime;
		this.maxRetryTimes = maxRetryTimes;
		this.priority = priority;
	}

	/**
	 * The string is computed once and cached, so later changes to whatever genHashCode reads do
	 * not move a task already filed under its key.
	 */
	public String getHashCode() {
		if (hashCode == null)
			hashCode = genHashCode();

		return hashCode;
	}

	public void addDepent(Task task) {
		synchronized (sem) {
			depentTasks.put(task.getHashCode(), task);
		}
	}

	public void removeDepent(Task task) {
		synchronized (sem) {
			depentTasks.remove(task.getHashCode());
		}
	}

	public void setDepent(List<Task> tasks) {
		synchronized (sem) {
			for (Task task : tasks) {
				depentTasks.put(task.getHashCode(), task);
			}
		}
	}

	/**
	 * The lock covers only reading the reference; the map itself is returned, so a caller's
	 * changes, such as doCombineTask's puts, go straight into it.
	 */
	public Map<String, Task> getDepent() {
		synchronized (sem) {
			return depentTasks;
		}
	}

	/**
	 * Replaces the map reference rather than copying entries, so the caller's map becomes this
	 * task's father map.
	 */
	public void setFather(Map<String, Task> tasks) {
		synchronized (sem) {
			this.fatherTasks = tasks;
		}
	}

	public void addFather(Task task) {
		synchronized (sem) {
			this.fatherTasks.put(task.getHashCode(), task);
		}
	}

	public void addFather(List<Task> tasks) {
		synchronized (sem) {
			for (Task task : tasks) {
				this.fatherTasks.put(task.getHashCode(), task);
			}
		}
	}

	public Map<String, Task> getFather() {
		synchronized (sem) {
			return fatherTasks;
		}
	}

	public Long getCurrentRetryTimes() {
		return this.retryTimes;
	}

	public Task addRepeat(Task task) {
		this.repeatTasks.add(task);
		return this;
	}

	public List<Task> getRepeat() {
		return this.repeatTasks;
	}

	public Task removeRepeat(Task task) {
		this.repeatTasks.remove(task);

		return this;
	}

	public void setMaxExecTime(Long time) {
		this.maxExecTime = time;
	}

	public Long getMaxExecTime() {
		return this.maxExecTime;
	}

	public Long getPriority() {
		return priority;
	}

	public Object getResult() {
		return this.result;
	}

	public Long getStatus() {
		synchronized (sem) {
			return this.status;
		}
	}

	public void setStoreStatus(Long status) {
		this.storeStatus = status;
	}

	public Long getStoreStatus() {
		return this.storeStatus;
	}

	public void setMaxRetryTimes(Long maxRetryTimes) {
		this.maxRetryTimes = maxRetryTimes;
	}

	public Long getMaxRetryTimes() {
		return this.maxRetryTimes;
	}

	public void setCurrentRetryTimes(Long retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setStatus(Long status) {
		synchronized (sem) {
			this.status = status;
		}
	}

	/**
	 * Takes a Task, so it is chosen where the argument's static type is Task; two tasks match when
	 * their hash-code strings are equal.
	 */
	public boolean equals(Task task) {
		return getHashCode().equals(task.getHashCode());
	}

	public Long getBatchNo() {
		return this.batchNo;
	}

	public void setBatchNo(Long batchNo) {
		this.batchNo = batchNo;
	}

	/**
	 * A higher priority compares greater; both priorities must be non-null.
	 */
	public int compareTo(Task task) {
		if (priority.compareTo(task.getPriority()) > 0) {
			return 1;
		} else if (priority.compareTo(task.getPriority()) < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	public static boolean addToMap(Map<String, Task> tasks,
			Map<String, Task> newTasks) {
		for (Task newTask : newTasks.values()) {
			addToMap(tasks, newTask);
		}

		return true;
	}

	/**
	 * Example: the map holds key k, and a new task with key k is merged into the held task, false
	 * is returned and the map is unchanged; a task with an unseen key is put and true is returned.
	 */
	public static boolean addToMap(Map<String, Task> tasks, Task newTask) {
		String hashCode = newTask.getHashCode();

		if (tasks.containsKey(hashCode)) {
			combineTask(tasks.get(hashCode), newTask);

			return false;
		}

		tasks.put(hashCode, newTask);

		return true;
	}

	/**
	 * Linear scan in which the first task with the same hash code absorbs newTask; returns true
	 * only when newTask was appended.
	 */
	public static boolean addToList(List<Task> tasks, Task newTask) {
		boolean needAdd = true;
		for (Task t : tasks) {
			if (t.getHashCode().equals(newTask.getHashCode())) {
				System.out.println("combine hashcode:" + newTask.getHashCode());
				needAdd = false;
				combineTask(t, newTask);
				break;
			}
		}

		if (needAdd) {
			tasks.add(newTask);
			return true;
		}

		return false;
	}

	/**
	 * A ClassCastException when oldTask is not an AbstractTask is caught and logged, as is any
	 * exception from the merge itself; the same instance is never merged with itself.
	 */
	private static void combineTask(Task oldTask, Task newTask) {
		try {
			AbstractTask abOldTask = (AbstractTask) oldTask;

			if (oldTask != newTask)
				abOldTask.doCombineTask(newTask);
		} catch (Exception e) {
			LOGGER.error("Task is not an inheritence from AbstractTask");
		}
	}

	private void doCombineTask(Task newTask) {
		Task oldTask = this;

		if (oldTask == newTask) {
			return;
		}

		// The subclass hook runs before flags and dependencies are merged; the base version does
		// nothing.
		combineTask(newTask);

		// REAL wins: if either task is REAL, both become REAL. For example, old VIRTUAL (1) and
		// new REAL (0) leave both at 0. Both flags must be non-null.
		if (oldTask.getVirtualFalg().longValue() == REAL
				|| newTask.getVirtualFalg().longValue() == REAL) {
			oldTask.setVirtualFalg(REAL);
			newTask.setVirtualFalg(REAL);
		}

		// Gen flags are OR'ed and written to both tasks.
		if (oldTask.getIsGenDown() || newTask.getIsGenDown()) {
			oldTask.setIsGenDown(true);
			newTask.setIsGenDown(true);
		}

		if (oldTask.getIsGenUp() || newTask.getIsGenUp()) {
			oldTask.setIsGenUp(true);
			newTask.setIsGenUp(true);
		}

		// For a key both tasks share, oldTask's map ends up holding newTask's dependency instance.
		for (Task newDepentTask : newTask.getDepent().values()) {
			oldTask.getDepent().put(newDepentTask.getHashCode(), newDepentTask);
		}

		// The map or list keeps oldTask; newTask survives only as its repeat.
		oldTask.addRepeat(newTask);

	}

	protected void combineTask(Task newTask) {
	}

	public static void addToList(List<Task> tasks, List<Task> newTasks) {
		for (Task newTask : newTasks) {
			addToList(tasks, newTask);
		}
	}

	/**
	 * Removes every element whose hash code matches, not just the first.
	 */
	public static void removeFromList(List<Task> tasks, Task oldTask) {
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			Task t = it.next();
			if (t.equals(oldTask))
				it.remove();
		}
	}

	public Long getVirtualFalg() {
		return this.virtualFalg;
	}

	public void setVirtualFalg(Long virtualFalg) {
		this.virtualFalg = virtualFalg;
	}

	public void setIsGenDown(boolean isGenDown) {
		this.isGenDown = isGenDown;
	}

	public boolean getIsGenDown() {
		return this.isGenDown;
	}

	public void setIsGenUp(boolean isGenUp) {
		this.isGenUp = isGenUp;
	}

	public boolean getIsGenUp() {
		return this.isGenUp;
	}

	public void setStoreType(Long storeType) {
		this.storeType = storeType;
	}

	public Long getStoreType() {
		return this.storeType;
	}

	public void onStart() {

	}

	public void onFinish() {
	}

	public Object getPartition() {
		return null;
	}

}
