/*
 * Drives ActionRunnable through several kinds and checks what each run leaves behind. The results
 * checked are a callable's value or failure in a task, a released permit in a bounded executor, a
 * notification posted through the system service, and a placement passed to a load listener. Every
 * run here happens inline on the test thread.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.unity.androidnotifications.UnityNotificationManager;
import com.unity3d.ads.IUnityAdsLoadListener;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActionRunnableTest {
    /**
     * Runs tasks on the calling thread, so the bounded executor's permit is already back when
     * execute returns or throws.
     */
    private final Executor direct = Runnable::run;

    // A Callable's value or failure completes the task (kind 0).
    @Test
    public void callableCompletesTaskWithValueOrFailure() {
        TaskCompletionSource<Object> ok = new TaskCompletionSource<>();
        new ActionRunnable(0, ok, (java.util.concurrent.Callable<Object>) () -> "v").run();
        assertEquals("v", ok.getTask().getResult());

        TaskCompletionSource<Object> failed = new TaskCompletionSource<>();
        IOException cause = new IOException("io");
        // The failure must both propagate out of run and complete the task with the very same
        // exception object.
        try {
            new ActionRunnable(0, failed, (java.util.concurrent.Callable<Object>) () -> {
                throw cause;
            }).run();
            fail();
        } catch (Exception rethrown) {
            assertSame(cause, rethrown);
        }
        assertSame(cause, failed.getTask().getException());
    }

    // Kind 3: the permit comes back even when the task throws.
    @Test
    public void boundedExecutorReleasesPermitWhenTaskThrows() {
        // There is a single permit here, so if the throwing task kept it, the count checked below
        // would read zero.
        BoundedExecutor bounded = new BoundedExecutor(1, direct);
        try {
            bounded.execute(() -> {
                throw new IllegalStateException();
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, bounded.permits.availablePermits());
    }

    // A recovered notification builder is posted under its id (kind 18); a load callback
    // reaches the listener with its placement (kind 20).
    @Test
    public void sdkGlueReachesStandIns() {
        Context context = RuntimeEnvironment.getApplication();
        UnityNotificationManager manager = new UnityNotificationManager(context);
        manager.c = ActionRunnableTest.class;
        // The builder is stored under id 7, and kind 18 is run with that same id.
        manager.builders.put(7, new Notification.Builder(context, "channel").setContentTitle("hi"));
        new ActionRunnable(18, manager, 7).run();
        NotificationManager system = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow of the notification manager exposes what was posted, looked up here
        // by id 7.
        assertEquals("hi", Shadows.shadowOf(system).getNotification(7).extras.getString(Notification.EXTRA_TITLE));

        String[] loaded = new String[1];
        // The listener is a lambda that records the placement it receives into the one-element
        // array.
        new ActionRunnable(20, (IUnityAdsLoadListener) placement -> loaded[0] = placement, "rewarded").run();
        assertEquals("rewarded", loaded[0]);
    }
}
