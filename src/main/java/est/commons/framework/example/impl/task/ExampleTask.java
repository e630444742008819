/*
 * Example task whose graph is shaped by level. Every task above level 1 depends on three new tasks
 * one level lower. A task with no father gets one new father a level higher, up to level 5.
 */
package est.commons.framework.example.impl.task;

import est.commons.framework.task.AbstractTask;
import est.commons.framework.task.Task;

import java.util.LinkedList;
import java.util.List;

public class ExampleTask extends AbstractTask implements Task {

    private int level;

    /**
     * Shared across all instances; the first task built gets sign 1.
     */
    private static int seq = 0;

    private int sign;

    public ExampleTask(Long batchNo, int level) {
        super(batchNo, 10L, 3L, 1L);
        this.level = level;
        this.sign = nextSeq();
    }

    @Override
    public List<Task> genDepent() {
        List<Task> depents = new LinkedList<Task>();
        if (this.level > 1) {
            depents.add(new ExampleTask(batchNo, level - 1));
            depents.add(new ExampleTask(batchNo, level - 1));
            depents.add(new ExampleTask(batchNo, level - 1));
        }

        return depents;
    }

    @Override
    public List<Task> genFather() {

        if (getFather().size() > 0) {
            // Returning null rather than an empty list ends upward generation for a task that
            // already has a father.
            return null;
        }

        List<Task> fathers = new LinkedList<Task>();
        if (this.level < 5) {
            fathers.add(new ExampleTask(batchNo, level + 1));
        }
        return fathers;
    }

    @Override
    public String genHashCode() {
        // For batch 500, level 3 and sign 1 this gives 500000 + 300 + 1 = 500301.
        return Long.valueOf((batchNo * 1000 + level * 100 + sign)).toString();
    }

    @Override
    public boolean equals(Task task) {
        return this.getHashCode().equals(task.getHashCode());
    }

    private static int nextSeq() {
        return ++seq;
    }

    @Override
    public boolean inTaskRange() {
        return true;
    }

}
