package app.async;

import com.google.firebase.firestore.util.AsyncQueue;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The async queue's executor: one daemon worker thread, handed out once by the latched factory.
 * Failures of its tasks and uncaught throwables on its thread go to the queue's panic.
 */
public final class AsyncQueueHost implements Executor {
    public final AsyncQueue queue;
    public final Thread thread;
    public final LoggingScheduledExecutor executor;

    public AsyncQueueHost(AsyncQueue queue) {
        this.queue = queue;
        LatchedThreadFactory factory = new LatchedThreadFactory(this);
        thread = Executors.defaultThreadFactory().newThread(factory);
        thread.setName("FirestoreWorker");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(new UncaughtForwarder(this));
        executor = new LoggingScheduledExecutor(this, factory);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
