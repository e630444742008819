/*
 * Contract for a unit of work with a string identity, dependency and father links, duplicate
 * merging, priority ordering, retry and time limits, and execution and store states.
 */
package est.commons.framework.task;

import java.util.List;
import java.util.Map;

public interface Task extends Comparable<Task> {
	//任务的执行状态
	public static final long UNHANDLED = -1;
	//任务执行中状态
	public static final long EXECUTING = 0;
	//任务执行成功
	public static final long SUCCESS = 1;
	//任务执行失败
	public static final long FAIL = 2;
	
	/**
	 * Virtual-flag values; when duplicates merge, REAL wins over VIRTUAL.
	 */
	public static final long REAL = 0;
	public static final long VIRTUAL = 1;
	//任务由上级生成
	public static final long DOWN = 0;
	//任务由下级生成
	public static final long UP = 1;
	
	/**
	 * Store-type values; AbstractTask starts every task at 0, the value of STORE_SINGLE.
	 */
	public static final long STORE_SINGLE = 0;
	public static final long STORE_BATCH = 1;
	
	void setBatchNo(Long batchNo);

	Long getBatchNo();

	/**
	 * In AbstractTask this is genHashCode's cached result, the string that keys every task map and
	 * decides which tasks merge.
	 */
	String getHashCode();

	String genHashCode();

	/**
	 * AbstractTask compares the two hash-code strings.
	 */
	boolean equals(Task task);

	void addDepent(Task task);

	void removeDepent(Task task);

	void setDepent(List<Task> task);

	Map<String, Task> getDepent();
	
	//任务依赖的任务
	List<Task> genDepent();
	
	List<Task> genFather();
	
	void addFather(Task task);
	
	void addFather(List<Task> task);
	
	void setFather(Map<String, Task> tasks);
	
	Map<String, Task> getFather();

	Task addRepeat(Task task);

	Task removeRepeat(Task task);

	List<Task> getRepeat();

	void setPriority(Long priority);
	//任务的权重
	Long getPriority();
	//任务的执行状态
	void setStatus(Long state);
	
	Long getStatus();
	//任务存储状态
	void setStoreStatus(Long storeState);
	
	Long getStoreStatus();
	
	void setMaxRetryTimes(Long maxRetryTimes);
	
	Long getMaxRetryTimes();
	
	void setCurrentRetryTimes(Long currentRetryTimes);
	
	Long getCurrentRetryTimes();
	
	void setMaxExecTime(Long maxExecTime);
	
	Long getMaxExecTime();
	
	void setResult(Object result);

	Object getResult();

	boolean inTaskRange();
	
	Long getVirtualFalg();
	
	void setVirtualFalg(Long virtualFalg);
	
	void setIsGenDown(boolean isGenDown);
	
	boolean getIsGenDown();
	
	void setIsGenUp(boolean isGenUp);
	
	boolean getIsGenUp();
	
	void setStoreType(Long storeType);
	
	Long getStoreType();

	void onStart();
	
	void onFinish();
	
	Object getPartition();

}
