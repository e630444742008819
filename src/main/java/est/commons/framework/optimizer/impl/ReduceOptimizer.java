/*
 * Merges newly arrived tasks into a pending queue so that each hash code is held once. Both
 * overloads key the old queue into an insertion-ordered map and fold each new task in through
 * AbstractTask.addToMap, which merges a duplicate into the task already held. They then refill the
 * caller's queue from the map and return that same queue object.
 */
package est.commons.framework.optimizer.impl;

import est.commons.framework.optimizer.Optimizer;
import est.commons.framework.task.AbstractTask;
import est.commons.framework.task.Task;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ReduceOptimizer implements Optimizer {

	public Queue<Task> optimize(Queue<Task> oldTasks, List<Task> newTasks) {
		Map<String, Task> taskMap = listToMap(oldTasks);

		for (Iterator<Task> it = newTasks.iterator(); it.hasNext();) {
			Task newTask = it.next();
			AbstractTask.addToMap(taskMap, newTask);
		}

		// The caller's queue is reused: values come out in map order, so old tasks come first and
		// then new keys in arrival order.
		oldTasks.clear();
		oldTasks.addAll(taskMap.values());

		return oldTasks;
	}

	public Queue<Task> optimize(Queue<Task> oldTasks, Queue<Task> newTasks) {
		Map<String, Task> taskMap = listToMap(oldTasks);

		for (Iterator<Task> it = newTasks.iterator(); it.hasNext();) {
			Task newTask = it.next();
			AbstractTask.addToMap(taskMap, newTask);
		}

		oldTasks.clear();
		oldTasks.addAll(taskMap.values());

		return oldTasks;
	}

	private Map<String, Task> listToMap(Queue<Task> tasks) {
		Map<String, Task> map = new LinkedHashMap<String, Task>();

		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			Task task = it.next();
			// A later old task with the same hash code replaces the earlier one here without any
			// merge; merging applies only to new tasks.
			map.put(task.getHashCode(), task);
		}

		return map;
	}

}
