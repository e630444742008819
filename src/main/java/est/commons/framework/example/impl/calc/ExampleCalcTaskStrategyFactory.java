/*
 * Lazily creates one shared ExampleCalcTaskStrategy. A non-example task gets null until an
 * ExampleTask has been seen, and the shared instance after that.
 */
package est.commons.framework.example.impl.calc;

import est.commons.framework.calc.CalcStrategy;
import est.commons.framework.calc.CalcStrategyFactory;
import est.commons.framework.example.impl.task.ExampleTask;
import est.commons.framework.task.Task;

public class ExampleCalcTaskStrategyFactory implements CalcStrategyFactory {

    private CalcStrategy strategy = null;

    @Override
    public CalcStrategy getStrategy(Task task) {
        if (task instanceof ExampleTask) {
            if (strategy == null) {
                strategy = new ExampleCalcTaskStrategy();
            }
        }

        return strategy;
    }

}
