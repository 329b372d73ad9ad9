/*
 * Runs DispatchRunnable with several kinds and checks each kind's effect. The effects covered are
 * rethrowing internal errors, a delayed flush on an AsyncQueue, a guarded pending check, and
 * forwarding to listener, installation and ad objects. Only the flush test uses real threads, and
 * it drains the queue's executor before asserting.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.installations.FirebaseInstallations;

import delayed.DelayedTask;

import deferred.PendingCheck;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    // An internal error is rethrown, an OutOfMemoryError with the hint (kind 0).
    @Test
    public void internalErrorsAreRethrown() {
        IllegalStateException cause = new IllegalStateException();
        try {
            new DispatchRunnable(cause, 0).run();
            fail();
        } catch (RuntimeException e) {
            // A non-memory error arrives wrapped in a RuntimeException whose cause is the original
            // error.
            assertSame(cause, e.getCause());
        }
        try {
            // An OutOfMemoryError is rethrown as a new OutOfMemoryError whose message begins with
            // a hint.
            new DispatchRunnable(new OutOfMemoryError(), 0).run();
            fail();
        } catch (OutOfMemoryError e) {
            assertTrue(e.getMessage().startsWith("Firestore (26.4.1) ran out of memory."));
        }
    }

    // A pending flush cancels the idle check and runs the post-write step on the queue's
    // thread (kind 1); without one nothing runs.
    @Test
    public void delayedFlushRunsOnlyWhenPending() throws Exception {
        com.google.firebase.firestore.util.AsyncQueue queue = new com.google.firebase.firestore.util.AsyncQueue();
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try {
            int[] flushes = new int[1];
            DelayedTask task = new DelayedTask(queue, () -> flushes[0]++);
            // An hour-long empty future acts as the idle check, so only a cancel can finish it
            // before the test ends.
            ScheduledFuture idle = timer.schedule(() -> { }, 1, TimeUnit.HOURS);
            task.idleCheck = idle;
            task.pendingFlush = Boolean.TRUE;
            // Two dispatches are sent against one pending flush, and the assertion expects a
            // single flush, so the second dispatch must find nothing pending.
            queue.a(new DispatchRunnable(task, 1));
            queue.a(new DispatchRunnable(task, 1));
            // Submitting an empty task and awaiting it ensures both dispatches have run, because
            // the queue runs its work in order on one thread.
            queue.a.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            assertEquals(1, flushes[0]);
            assertTrue(idle.isCancelled());
        } finally {
            timer.shutdownNow();
            queue.a.executor.shutdownNow();
        }
    }

    // The check runs only while its task is neither done nor cancelled (kind 28).
    @Test
    public void pendingCheckSkipsFinishedTask() {
        com.google.firebase.crashlytics.c_2 target = new com.google.firebase.crashlytics.c_2();
        com.google.android.gms.internal.ads.mu0 state = new com.google.android.gms.internal.ads.mu0();
        int[] runs = new int[1];
        target.b = state;
        target.check = () -> runs[0]++;
        PendingCheck check = new PendingCheck(target);
        // Any non-null object marks the task as scheduled.
        check.scheduledTask = new Object();
        new DispatchRunnable(check, 28).run();
        // After this change the second run must skip the check, leaving the run count at one.
        state.b = true;
        new DispatchRunnable(check, 28).run();
        assertEquals(1, runs[0]);
        // Running the dispatch clears the scheduled-task field.
        assertNull(check.scheduledTask);
    }

    // Static forwards reach their stand-ins with the payload (kinds 12, 23, 24).
    @Test
    public void sdkGlueReachesStandIns() {
        boolean[] ready = new boolean[1];
        new DispatchRunnable((com.unity3d.ironsourceads.InitListener) () -> ready[0] = true, 12).run();
        assertTrue(ready[0]);

        FirebaseInstallations installations = new FirebaseInstallations();
        // A fresh instance has no id until kind 23 runs.
        assertNull(installations.fid);
        new DispatchRunnable(installations, 23).run();
        assertFalse(installations.fid == null);

        com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd ad = new com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd();
        new DispatchRunnable(ad, 24).run();
        assertTrue(ad.loaded);
    }
}
