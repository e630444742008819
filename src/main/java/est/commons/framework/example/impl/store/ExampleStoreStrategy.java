/*
 * Prints the task's hash code and result with a timestamp to standard output, and always reports
 * success, so single-stored example tasks end as SUCCESS.
 */
package est.commons.framework.example.impl.store;

import est.commons.framework.store.StoreStrategy;
import est.commons.framework.task.Task;

import java.util.Date;

public class ExampleStoreStrategy implements StoreStrategy {

    @Override
    public boolean storeTaskData(Task task) {
        System.out.println(new StringBuilder().append("store").append(new Date().toString())
                .append(" ").append("Task hashCode:").append(task.getHashCode()).append(",result:")
                .append(task.getResult()).toString());
        return true;
    }

}
