/*
 * Runs once per scheduled scan and passes each non-empty batch from the TaskGenerator to the
 * Acceptor.
 */
package est.commons.framework;

import est.commons.framework.generator.TaskGenerator;
import est.commons.framework.task.Task;

import java.util.List;

import org.apache.log4j.Logger;

public class Monitor implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(Monitor.class);

    private TaskGenerator generator;

    private Acceptor acceptor;

    public Monitor(TaskGenerator generator, Acceptor acceptor) {
        this.generator = generator;
        this.acceptor = acceptor;
    }

    @Override
    public void run() {
        // A failed scan is logged; an exception that left run would stop all later scans.
        try {
            List<Task> tasks = generator.genTasks();
            if(tasks == null || tasks.size() == 0){
                return;
            }
            // accept splits the batch by partition and queues it through the optimizers.
            acceptor.accept(tasks);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
}
