package delayed;

import java.util.concurrent.ScheduledFuture;

/**
 * The delayed flush (DispatchRunnable kind 1): executorService is the queue it runs on,
 * pendingFlush is set while a flush waits, idleCheck is the scheduled idle check.
 */
public final class DelayedTask {
    public final Object executorService;
    public final Runnable postWriteRunnable;
    public volatile Object pendingFlush;
    public volatile ScheduledFuture idleCheck;

    public DelayedTask(Object executorService, Runnable postWriteRunnable) {
        this.executorService = executorService;
        this.postWriteRunnable = postWriteRunnable;
    }

    public void cancelIdleCheck() {
        if (idleCheck != null) {
            idleCheck.cancel(false);
            idleCheck = null;
        }
        pendingFlush = null;
    }
}
