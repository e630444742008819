/*
 * Calculates an example task as the sum of its dependencies' Long results, with 1 for a task that
 * has none. For example, three leaves give their parent 3, and three such parents give 9.
 */
package est.commons.framework.example.impl.calc;

import est.commons.framework.calc.CalcStrategy;
import est.commons.framework.task.Task;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ExampleCalcTaskStrategy implements CalcStrategy {

    @Override
    public boolean exec(Task task) {
        System.out.println("calc" + new Date().toString());

        // Each dependency result is cast to Long and unboxed, so a null result throws here.
        List<Task> depents = new LinkedList<Task>(task.getDepent().values());
        if (depents.size() == 0) {
            task.setResult(1L);
        } else {
            Long result = 0L;
            for (Task depent : depents) {
                result += (Long) depent.getResult();
            }
            task.setResult(result);
        }

        // The status is set here as well as returned, and exec always reports success.
        task.setStatus(Task.SUCCESS);
        return true;
    }

    public boolean needExec(Task task) {
        return true;
    }

}
