/*
 * Returns a fresh queue holding only the tasks of oldTasks whose virtual flag is REAL, in
 * iteration order, and leaves the given queue unchanged.
 */
package est.commons.framework.optimizer.impl;

import est.commons.framework.optimizer.Optimizer;
import est.commons.framework.task.Task;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SortOptimizer implements Optimizer{

	@Override
	public Queue<Task> optimize(Queue<Task> oldTasks, List<Task> newTasks) {
		// The List overload builds a ConcurrentLinkedQueue and the Queue overload a LinkedList, so
		// the result type depends on the overload.
		Queue<Task> tl = new ConcurrentLinkedQueue<Task>();
		
		for ( Task t : oldTasks ) {
			// Each old task needs a non-null virtual flag.
			if (t.getVirtualFalg().equals(Task.REAL)) {
				tl.add(t);
			}
		}
		return tl;
	}

	@Override
	public Queue<Task> optimize(Queue<Task> oldTasks, Queue<Task> newTasks) {
		Queue<Task> tl = new LinkedList<Task>();
		
		for ( Task t : oldTasks ) {
			if (t.getVirtualFalg().equals(Task.REAL)) {
				tl.add(t);
			}
		}
		return tl;
	}

	
}
