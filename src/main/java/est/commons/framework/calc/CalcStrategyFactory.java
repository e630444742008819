/*
 * Picks the calculation strategy for a task; Worker asks it once per run.
 */
package est.commons.framework.calc;

import est.commons.framework.task.Task;

public interface CalcStrategyFactory {

    /**
     * 返回当前task的计算策略
     * @param task
     * @return
     */
    CalcStrategy getStrategy(Task task);

}
