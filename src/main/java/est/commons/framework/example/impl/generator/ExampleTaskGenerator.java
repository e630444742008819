/*
 * Supplies the example batch's single root task: batch number 500, level 3. The generator base
 * class expands it into the full graph.
 */
package est.commons.framework.example.impl.generator;

import est.commons.framework.example.impl.task.ExampleTask;
import est.commons.framework.generator.AbstractTaskGenerator;
import est.commons.framework.generator.TaskGenerator;
import est.commons.framework.task.Task;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ExampleTaskGenerator extends AbstractTaskGenerator implements TaskGenerator {

    /**
     * Starts true and is cleared on the first genBaseTask call; nothing shown here reads it.
     */
    public static boolean createOnce = true;

    @Override
    public List<Task> genBaseTask() {
        System.out.println("gen" + new Date().toString());

        createOnce = false;

        List<Task> tasks = new LinkedList<Task>();
        tasks.add(new ExampleTask(500L, 3));

        return tasks;
    }

}
