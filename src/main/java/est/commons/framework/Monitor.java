package est.commons.framework;

import est.commons.framework.generator.TaskGenerator;
import est.commons.framework.task.Task;

import java.util.List;

public class Monitor implements Runnable {

    private TaskGenerator generator;

    private Acceptor acceptor;

    public Monitor(TaskGenerator generator, Acceptor acceptor) {
        this.generator = generator;
        this.acceptor = acceptor;
    }

    @Override
    public void run() {
        List<Task> tasks = generator.genTasks();
        if(tasks == null || tasks.size() == 0){
            return;
        }
        acceptor.accept(tasks);
    }
}
