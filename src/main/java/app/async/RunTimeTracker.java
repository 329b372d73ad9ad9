package app.async;

import java.util.concurrent.Executor;

/** An executor that notes when it last started a task (kind 2). */
public final class RunTimeTracker implements Executor {
    public volatile long lastRunTime;
    private final Executor delegate;

    public RunTimeTracker(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(new ActionRunnable(2, this, task));
    }
}
