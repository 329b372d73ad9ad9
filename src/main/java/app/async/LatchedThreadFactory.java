package app.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;

/** Hands out the owner's single thread; {@link #run()} waits for the task given to newThread and runs it. */
public final class LatchedThreadFactory implements Runnable, ThreadFactory {
    public Runnable task;
    public final AsyncQueueHost owner;
    public final CountDownLatch ready;

    public LatchedThreadFactory(AsyncQueueHost owner) {
        this.owner = owner;
        this.ready = new CountDownLatch(1);
    }

    @Override
    public final Thread newThread(Runnable r) {
        // A second call fails this check, so the factory hands out its thread only once.
        FirestoreErrors.hardAssert(
                "Only one thread may be created in an AsyncQueue.", new Object[0], task == null);
        task = r;
        ready.countDown();
        return owner.thread;
    }

    @Override
    public final void run() {
        // Wait for newThread() to store the argument.
        try {
            // Waiting on the latch makes the task stored by newThread visible to this thread
            // before it runs.
            ready.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        task.run();
    }
}
