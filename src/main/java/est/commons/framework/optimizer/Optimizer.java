/*
 * Contract for combining a queue of pending tasks with newly arrived tasks and returning the
 * resulting queue.
 */
package est.commons.framework.optimizer;

import est.commons.framework.task.Task;

import java.util.List;
import java.util.Queue;

public interface Optimizer {
		public Queue<Task> optimize(Queue<Task> oldTasks, List<Task> newTasks);
		public Queue<Task> optimize(Queue<Task> allTasks, Queue<Task> newTasks);
}
