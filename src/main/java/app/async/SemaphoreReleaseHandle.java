package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/** Limits how many tasks run at once: each takes a permit and releases it when done (kind 1). */
public final class SemaphoreReleaseHandle implements ReleaseHandle, Executor {
    public final Semaphore semaphore;
    private final Executor delegate;

    public SemaphoreReleaseHandle(int permits, Executor delegate) {
        this.semaphore = new Semaphore(permits);
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        semaphore.acquireUninterruptibly();
        delegate.execute(new ActionRunnable(1, task, this));
    }
}
