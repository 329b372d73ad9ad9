package app.async;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-thread {@link java.util.concurrent.ScheduledThreadPoolExecutor} that reports uncaught
 * task exceptions to its owner's queue.
 */
public final class LoggingScheduledExecutor extends ScheduledThreadPoolExecutor implements AutoCloseable {
    public final AsyncQueueHost owner;

    public LoggingScheduledExecutor(AsyncQueueHost owner, LatchedThreadFactory threadFactory) {
        // A core size of 1 means tasks run one at a time on the single thread the factory
        // provides.
        super(1, threadFactory);
        this.owner = owner;
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Submitted and scheduled tasks catch their own exceptions inside the Future, so t is
        // null. get() brings those failures to light.
        if (t == null && r instanceof Future) {
            Future<?> future = (Future<?>) r;
            try {
                // The isDone check keeps get() from blocking. A periodic task is not done after a
                // normal run.
                if (future.isDone()) {
                    future.get();
                }

            } catch (CancellationException ce) {
                // Cancelled tasks are not reported.
            } catch (ExecutionException ee) {
                // The cause is reported, not the ExecutionException wrapper.
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Restore the interrupt flag.
                Thread.currentThread().interrupt();
            }
        }
        if (t != null) {
            owner.queue.panic(t);
        }
    }

    @Override
    public final void close() {
        if ((Object) this == ForkJoinPool.commonPool()) {
            return; // The common pool is never closed.
        }
        if (isTerminated()) {
            return;
        }
        shutdown();
        boolean interrupted = false;
        boolean terminated = false;
        // The one-day timeout only bounds each wait. The loop keeps waiting until termination.
        while (!terminated) {
            try {
                terminated = awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // The only way we can get here is if the caller is interrupted.
                // That should be rare, and we should promptly cancel anything that's slow to close.
                if (!interrupted) {
                    shutdownNow();
                    interrupted = true; // Only call shutdownNow once.
                }
            }
        }
        if (interrupted) {
            // Restores the caller's interrupt flag after waiting has finished.
            Thread.currentThread().interrupt();
        }
    }
}
