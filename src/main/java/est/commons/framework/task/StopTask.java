/*
 * Sentinel task with batch number -1, priority 0 and no dependencies or fathers; it is always in
 * range.
 */
package est.commons.framework.task;

import java.util.Collections;
import java.util.List;

public class StopTask extends AbstractTask {

	private static final long MAX_EXEC_TIME = 60000;
	private static final long MAX_RETRY_TIMES = 1;

	public StopTask() {
		super(-1L, MAX_EXEC_TIME, MAX_RETRY_TIMES, 0L);
	}

	public List<Task> genDepent() {
		return Collections.emptyList();
	}

	public List<Task> genFather() {
		return Collections.emptyList();
	}

	public boolean inTaskRange() {
		return true;
	}

	/**
	 * The key is the batch number as text, "-1" unless the batch number changes before first use.
	 */
	public String genHashCode() {
		return "" + getBatchNo();
	}
}
