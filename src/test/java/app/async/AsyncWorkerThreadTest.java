/*
 * Checks the worker thread behind an AsyncQueue whose panic is overridden to collect throwables in
 * a blocking queue that tests can wait on. The tests cover where queued work runs, the one-shot
 * latched thread factory, and how failing, cancelled and uncaught work reaches panic. tearDown
 * stops the executor so that no thread outlives a test.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.firestore.util.AsyncQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

public class AsyncWorkerThreadTest {
    private final LinkedBlockingQueue<Throwable> panics = new LinkedBlockingQueue<>();
    private final AsyncQueue queue = new AsyncQueue() {
        @Override
        public void panic(Throwable t) {
            panics.add(t);
        }
    };

    @After
    public void tearDown() {
        queue.a.executor.shutdownNow();
    }

    @Test
    public void queuedTaskRunsOnTheOneWorkerThread() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        queue.a(() -> {
            ranOn.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(queue.a.thread, ranOn.get());
        assertEquals("FirestoreWorker", ranOn.get().getName());
    }

    @Test
    public void factoryStartsItsWorkOnlyAfterTheLatchAndOnlyOnce() throws Exception {
        LatchedThreadFactory factory = new LatchedThreadFactory(queue.a);
        CountDownLatch ran = new CountDownLatch(1);
        Thread runner = new Thread(factory);
        runner.start();
        // Within 100 ms nothing may run, because the runner thread waits until newThread hands the
        // factory its task.
        assertFalse(ran.await(100, TimeUnit.MILLISECONDS));
        // The factory returns the queue's existing thread rather than creating a new one.
        assertSame(queue.a.thread, factory.newThread(ran::countDown));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        runner.join(5000);
        // A second newThread call must fail with an AssertionError, so the queue can never obtain
        // a second thread.
        try {
            factory.newThread(() -> { });
            fail();
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("Only one thread may be created in an AsyncQueue."));
        }
    }

    @Test
    public void failingScheduledTaskReachesPanicUnwrapped() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        // The thrown exception must reach panic as the same object, not wrapped in an
        // ExecutionException.
        queue.a.executor.schedule(() -> {
            throw boom;
        }, 1, TimeUnit.MILLISECONDS);
        assertSame(boom, panics.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledTaskDoesNotPanic() throws Exception {
        CountDownLatch after = new CountDownLatch(1);
        // Cancelling before the delay elapses must not count as a failure. The later task marks
        // the point by which the cancelled one would have run.
        queue.a.executor.schedule(() -> { }, 50, TimeUnit.MILLISECONDS).cancel(false);
        queue.a.executor.schedule(after::countDown, 100, TimeUnit.MILLISECONDS);
        assertTrue(after.await(5, TimeUnit.SECONDS));
        assertTrue(panics.isEmpty());
    }

    @Test
    public void uncaughtThrowableOnTheWorkerReachesPanic() throws Exception {
        Error error = new Error("uncaught");
        // Invoking the handler directly has the same effect as a throwable escaping the worker
        // thread.
        queue.a.thread.getUncaughtExceptionHandler().uncaughtException(queue.a.thread, error);
        assertSame(error, panics.poll(5, TimeUnit.SECONDS));
    }
}
