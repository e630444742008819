/*
 * Runs one task on a pool thread. It first checks that every real dependency has finished, then
 * computes through a per-task calculation strategy, then stores the result either at once or by
 * queuing it with the batch store manager. Outcomes are recorded as SUCCESS, FAIL or UNHANDLED.
 * Every path calls master.finishWork, except a successful batch-stored task, whose release happens
 * after the batch is stored.
 */
package est.commons.framework.calc;

import est.commons.framework.Master;
import est.commons.framework.cache.CacheNotPreparedException;
import est.commons.framework.store.BatchStoreStrategy;
import est.commons.framework.store.StoreStrategy;
import est.commons.framework.store.StoreStrategyFactory;
import est.commons.framework.store.manage.StoreManager;
import est.commons.framework.task.Task;

import org.apache.log4j.Logger;

public class Worker implements Runnable {

    public static final Logger LOGGER = Logger.getLogger(Worker.class);

    static long totalMils = 0;
    /**
     * Count of finished run calls across all workers, guarded by the Worker class monitor.
     */
    static int count = 0;

    private final Master master;

    private final Task task;

    private final CalcStrategyFactory calcFactory;

    private final StoreStrategyFactory storeFactory;

    /**
     * Used only for tasks whose store type is not STORE_SINGLE.
     */
    private final StoreManager storeManager;

    public Worker(Master master, Task task, CalcStrategyFactory calcFactory, StoreStrategyFactory storeFactory,
                  StoreManager storeManager) {
        this.master = master;
        this.task = task;
        this.calcFactory = calcFactory;
        this.storeFactory = storeFactory;
        this.storeManager = storeManager;
    }

    @Override
    public void run() {
        try {
            // 判断当前job是否可开始计算
            boolean allHandled = true;
            // Only REAL dependencies gate the start; virtual ones are ignored whatever their
            // state.
            for (Task relyTask : task.getDepent().values()) {
                if (relyTask.getVirtualFalg().equals(Task.REAL)
                        && !Master.isTaskFinish(relyTask)) {
                    allHandled = false;
                    break;
                }
            }

            // 有依赖job没有被正常处理，那么当前job不能被执行，直接通知完成并返回
            if (!allHandled) {
                // The status is left untouched here, so the master sees a task that never started.
                master.finishWork(task);
                return;
            }

            LOGGER.info(Thread.currentThread().getName() + " Begin Task:" + task.getHashCode());

            task.onStart();

            // 计算策略
            CalcStrategy calcStrategy = calcFactory.getStrategy(task);

            // A false return skips storing and marks the task FAIL.
            if (calcStrategy.exec(task)) {
                // 存储任务结果
                StoreStrategy storeStrategy = storeFactory.getStrategy(task);
                if (task.getStoreType().equals(Task.STORE_SINGLE)) {
                    boolean storeResult = storeStrategy.storeTaskData(task);
                    if (storeResult) {
                        task.setStatus(Task.SUCCESS);
                    } else {
                        task.setStatus(Task.FAIL);
                    }
                } else {
                    // For non-single store types the factory must return a BatchStoreStrategy; any
                    // other type throws ClassCastException, which the Exception handler turns into
                    // FAIL.
                    storeManager.add((BatchStoreStrategy) storeStrategy, task);
                    // SUCCESS is set on queuing, before the batch is actually written.
                    task.setStatus(Task.SUCCESS);
                }
            } else {
                task.setStatus(Task.FAIL);
                // 非批存储的任务在下面通知完成, 只通知一次
                if (!task.getStoreType().equals(Task.STORE_SINGLE)) {
                    master.finishWork(task);
                }
            }

            // 非批存储直接通知完成；批存储在主线程存储完后再释放
            if (task.getStoreType().equals(Task.STORE_SINGLE)) {
                master.finishWork(task);
                LOGGER.debug(Thread.currentThread().getName() + " end Task");
            }
        } catch (CacheNotPreparedException e) {
            LOGGER.error(e.getMessage());
            task.setStatus(Task.UNHANDLED);
            master.finishWork(task);
        } catch (Exception e) {
            LOGGER.error(Thread.currentThread().getName(), e);
            task.setStatus(Task.FAIL);
            master.finishWork(task);
        } catch (Throwable t) {
            LOGGER.error(Thread.currentThread().getName(), t);
            task.setStatus(Task.FAIL);
            master.finishWork(task);
        }

        // Counted even when the task was skipped or failed; workers run on several threads.
        synchronized (Worker.class) {
            count++;
        }
    }
}
