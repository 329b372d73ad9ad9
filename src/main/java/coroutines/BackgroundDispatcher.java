package coroutines;

import java.util.concurrent.Executor;

/** The dispatcher background work runs on: hands each task to the task executor's thread. */
public final class BackgroundDispatcher implements Executor {
    private final Executor executor;

    public BackgroundDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
