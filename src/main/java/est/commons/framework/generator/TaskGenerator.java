/*
 * Generator contract: genTasks returns the whole batch graph, while genBaseTask yields only the
 * roots that AbstractTaskGenerator expands.
 */
package est.commons.framework.generator;

import est.commons.framework.task.Task;

import java.util.List;

public interface TaskGenerator {

    /**
     * 任务生成器入口，根据genBaseTask获取到底层任务。如果是单机版本可以直接实现此接口；如果是分布式，子类只实现genBaseTask即可
     * 
     * @return
     */
    public List<Task> genTasks();

    /**
     * 生成树状结构的最底层叶子节点（没有依赖）
     * 
     * @return
     */
    public List<Task> genBaseTask();

}
