/*
 * Builds one batch's complete task graph from the root tasks that genBaseTask supplies. Each task
 * is marked REAL or VIRTUAL from inTaskRange and registered in taskMap. The graph is then expanded
 * recursively downward through genDepent and upward through genFather. Expansion continues only
 * from REAL tasks, and the isGenDown and isGenUp flags keep a task from being expanded twice.
 * Repeated nodes then have their dependencies linked in, and the map's values come back in
 * insertion order.
 */
package est.commons.framework.generator;

import est.commons.framework.task.AbstractTask;
import est.commons.framework.task.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractTaskGenerator implements TaskGenerator {

    public static final Logger LOGGER = Logger.getLogger(AbstractTaskGenerator.class);

    // 当前批次任务的所有的子任务(按照缓存键生成规则归并过)
    private Map<String, Task> taskMap = new LinkedHashMap<String, Task>();

    @Override
    public List<Task> genTasks() {
        try {

            // taskMap is instance state, reset at the start of each batch.
            taskMap.clear();
            // 当前任务的根任务，建立树状结构的起点
            List<Task> baseTasks = genBaseTask();

            // Returns null instead of an empty list, and skips the task count logging.
            if (baseTasks == null || baseTasks.size() == 0) {
                return null;
            }

            for (Task baseTask : baseTasks) {
                // Roots are expanded in both directions even when they are VIRTUAL.
                setVirtual(baseTask);
                AbstractTask.addToMap(taskMap, baseTask);
                genDepentTasks(baseTask);
                genFatherTasks(baseTask);
            }

			/*
             * 考虑到处理效率问题，有可能出现多次计算某个子任务，将其重复的节点和依赖子树连接在一起
			 */
            for (Task task : taskMap.values()) {
                for (Task repeat : task.getRepeat()) {
                    // Merges each repeat's dependencies into the kept task, so a single node
                    // carries the whole subtree.
                    AbstractTask.addToMap(task.getDepent(), repeat.getDepent());
                }
            }
        } catch (Exception e) {
            // After an exception, whatever was collected so far is still logged and returned.
            LOGGER.error(e.getMessage(), e);
        }

        LOGGER.info("TotalTasks:" + taskMap.size());
        int realCount = 0;
        for (Task task : taskMap.values()) {
            if (task.getVirtualFalg() == Task.REAL) {
                realCount++;
            }
        }
        LOGGER.warn("TotalTasks:" + taskMap.size() + ", Real Task num：" + realCount);

        return new ArrayList<Task>(taskMap.values());
    }

    /**
     * 递归方式由根任务生成它的所有依赖子任务
     * 
     * @param rootTask
     */
    private void genDepentTasks(Task rootTask) {
        List<Task> depentTasks = rootTask.genDepent();
        // The flag is set before the null check, so a task whose genDepent returns null is not
        // asked again.
        rootTask.setIsGenDown(true);

        if (depentTasks == null) {
            return;
        }

        rootTask.setDepent(depentTasks);

        for (Task task : depentTasks) {
            // Links are made both ways, giving each child its parent before its own genFather
            // runs.
            task.addFather(rootTask);

            setVirtual(task);

            AbstractTask.addToMap(taskMap, task);

            // VIRTUAL children are registered but never expanded, so they stay as graph edges.
            if (task.getVirtualFalg() == Task.REAL) {
                if (!task.getIsGenDown()) {
                    genDepentTasks(task);
                }
                if (!task.getIsGenUp()) {
                    // Going upward from each child finds any parents other than rootTask;
                    // ExampleTask returns null here because the father was just added.
                    genFatherTasks(task);
                }
            }
        }
    }

    private void genFatherTasks(Task rootTask) {
        List<Task> fatherTasks = rootTask.genFather();
        rootTask.setIsGenUp(true);

        if (fatherTasks == null) {
            return;
        }

        rootTask.addFather(fatherTasks);

        for (Task task : fatherTasks) {
            task.addDepent(rootTask);

            setVirtual(task);

            AbstractTask.addToMap(taskMap, task);

            // Fathers are expanded only upward, so their other dependencies come only from paths
            // that reach them from below.
            if (task.getVirtualFalg() == Task.REAL && !task.getIsGenUp()) {
                genFatherTasks(task);
            }
        }
    }

    private void setVirtual(Task task) {
        if (task.inTaskRange()) {
            task.setVirtualFalg(Task.REAL);
        } else {
            task.setVirtualFalg(Task.VIRTUAL);
        }
    }

}
