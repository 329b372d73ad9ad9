package app.futures;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/** Runs its tasks one at a time, in submission order, on the given executor. */
public final class SerialExecutor implements Executor {
    private final Executor queue;

    public SerialExecutor(Executor executor) {
        this.queue = MoreExecutors.newSequentialExecutor(executor);
    }

    @Override
    public void execute(Runnable command) {
        queue.execute(command);
    }
}
