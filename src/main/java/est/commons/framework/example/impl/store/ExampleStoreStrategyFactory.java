/*
 * Lazily creates one shared ExampleStoreStrategy for ExampleTask instances. Any other task type
 * gets null, which leaves the caller without a store strategy.
 */
package est.commons.framework.example.impl.store;

import est.commons.framework.example.impl.task.ExampleTask;
import est.commons.framework.store.StoreStrategy;
import est.commons.framework.store.StoreStrategyFactory;
import est.commons.framework.task.Task;

public class ExampleStoreStrategyFactory implements StoreStrategyFactory {

    private StoreStrategy strategy = null;

    @Override
    public StoreStrategy getStrategy(Task task) {
        if (task instanceof ExampleTask) {
            if (strategy == null) {
                strategy = new ExampleStoreStrategy();
            }
            return strategy;
        }

        return null;
    }

}
