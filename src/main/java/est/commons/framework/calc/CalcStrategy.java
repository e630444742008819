package est.commons.framework.calc;

import est.commons.framework.task.Task;

/**
 * Worker stores a result only when exec returns true.
 */
public interface CalcStrategy {

    /**
     * 计算逻辑，task包括依赖的中间计算产物，需要手动设置 task.setResult属性
     * @param task
     * @return 计算是否成功，返回false时任务被标记为失败
     */
    boolean exec(Task task);
}
