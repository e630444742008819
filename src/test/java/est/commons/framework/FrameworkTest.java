/*
 * Drives the task framework. The first test runs FrameworkStarter with the example generator, calc
 * and store factories, and uses a CacheController whose resetCache counts down a latch as the
 * signal that work has finished. The second test wires Acceptor and Master directly to a strategy
 * that always fails, to check retry counts and the drained queue.
 */
package est.commons.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import est.commons.framework.cache.CacheController;
import est.commons.framework.calc.CalcStrategy;
import est.commons.framework.calc.CalcStrategyFactory;
import est.commons.framework.example.impl.calc.ExampleCalcTaskStrategyFactory;
import est.commons.framework.example.impl.generator.ExampleTaskGenerator;
import est.commons.framework.example.impl.store.ExampleStoreStrategyFactory;
import est.commons.framework.example.impl.task.ExampleTask;
import est.commons.framework.task.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FrameworkTest {

	@Test
	public void exampleRootOfLevelThreeSumsToNine() throws Exception {
		// Holds the root task captured on the generator's thread. It is an array so the anonymous
		// class can assign it.
		final Task[] root = new Task[1];
		final CountDownLatch reset = new CountDownLatch(1);
		ExampleTaskGenerator generator = new ExampleTaskGenerator() {
			int scans;

			@Override
			public List<Task> genTasks() {
				// The first scan throws, so the root can only appear if the starter keeps scanning
				// after a failure.
				if (scans++ == 0) {
					throw new IllegalStateException("first scan fails");
				}
				return super.genTasks();
			}

			@Override
			public List<Task> genBaseTask() {
				// Base tasks are handed out only once, and later calls return null, so a single
				// root is generated.
				if (root[0] != null) {
					return null;
				}
				List<Task> tasks = super.genBaseTask();
				root[0] = tasks.get(0);
				return tasks;
			}
		};
		new FrameworkStarter(generator, new ExampleCalcTaskStrategyFactory(), new ExampleStoreStrategyFactory(),
				resetCounter(reset, new AtomicInteger())).start();

		// The root's status and result are checked only after resetCache has fired.
		assertTrue(reset.await(30, TimeUnit.SECONDS));
		assertEquals(Long.valueOf(Task.SUCCESS), root[0].getStatus());
		assertEquals(9L, root[0].getResult());
	}

	@Test
	public void failingTaskIsRetriedThenTheQueueEmpties() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final AtomicInteger resets = new AtomicInteger();
		CountDownLatch reset = new CountDownLatch(1);
		CalcStrategyFactory failing = new CalcStrategyFactory() {
			public CalcStrategy getStrategy(Task task) {
				return new CalcStrategy() {
					public boolean exec(Task task) {
						runs.incrementAndGet();
						return false;
					}
				};
			}
		};
		Acceptor acceptor = new Acceptor();
		// No store strategy factory is given.
		Master master = new Master(acceptor, failing, null, resetCounter(reset, resets), 2);
		Thread dispatcher = new Thread(master);
		// Daemon, so the dispatcher loop does not keep the JVM alive after the test.
		dispatcher.setDaemon(true);
		dispatcher.start();

		Task task = new ExampleTask(7L, 1);
		acceptor.accept(Collections.singletonList(task));

		assertTrue(reset.await(30, TimeUnit.SECONDS));
		// Gives any further retries time to run so the counts below are final.
		Thread.sleep(1500);
		// Four runs are the first attempt plus three retries, matching a retry count of 3 and a
		// final FAIL status.
		assertEquals(4, runs.get());
		assertEquals(Long.valueOf(3), task.getCurrentRetryTimes());
		assertEquals(Long.valueOf(Task.FAIL), task.getStatus());
		assertEquals(0, acceptor.getUnhandledTaskSize());
		assertTrue(acceptor.isEmpty());
		// Retries do not trigger extra cache resets, since resetCache ran once.
		assertEquals(1, resets.get());
	}

	/**
	 * Builds a CacheController whose resetCache bumps the counter and releases the latch, while
	 * initCache does nothing.
	 */
	private static CacheController resetCounter(final CountDownLatch latch, final AtomicInteger count) {
		return new CacheController() {
			public void initCache() {
			}

			public void resetCache() {
				count.incrementAndGet();
				latch.countDown();
			}
		};
	}
}
