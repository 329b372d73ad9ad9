package app.concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.worker.TaskRunnable;

/**
 * Runs its tasks one at a time, in order, on the executor it wraps. workerRunningState: 1 IDLE,
 * 2 QUEUING, 3 QUEUED, 4 RUNNING.
 */
public final class SequentialExecutor implements Executor {
    public static final Logger log = Logger.getLogger(SequentialExecutor.class.getName());
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor executor;
    public final TaskRunnable worker = new TaskRunnable(this);
    public int workerRunningState = 1;
    public long workerRunCount;

    public SequentialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            // A queued or running worker polls the queue again before it goes idle.
            if (workerRunningState == 3 || workerRunningState == 4) {
                return;
            }
            workerRunningState = 3;
        }
        executor.execute(worker);
    }

}
