package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/** An executor that lets at most a fixed number of its tasks run at once (kind 3). */
public final class BoundedExecutor implements Executor {
    public final Semaphore permits;
    private final Executor delegate;

    public BoundedExecutor(int permits, Executor delegate) {
        this.permits = new Semaphore(permits);
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        permits.acquireUninterruptibly();
        delegate.execute(new ActionRunnable(3, this, task));
    }
}
