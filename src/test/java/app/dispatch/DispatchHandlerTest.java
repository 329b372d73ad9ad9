/*
 * Tests DispatchHandler one area at a time: measurement flags read from the b3_2 store with
 * defaults, settings parsed from JSON with a clock, stack trace trimming, Task continuations,
 * scheduler configuration and ProfileInstaller logging. Each instance's integer argument selects
 * its behaviour, and some shared handlers are static fields. The After method empties the static
 * store, so a value put by one test cannot leak into another.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;

import app.dispatch2.PrioritySchedule;
import app.dispatch2.SchedulerConfig;
import app.dispatch2.SchedulerFlag;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.internal.ads.zv0;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuthException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DispatchHandlerTest {
    @After
    public void clearStore() {
        b3_2.store.clear();
    }

    @Test
    public void flagReadsGiveStoreValueOrDefault() {
        // While the store lacks the key, the flag gives its default of 3,600,000 ms, which is one
        // hour.
        assertEquals(3600000L, DispatchHandler.uninstallCacheTimeFlag.getValue());
        // Putting a value under the flag's key in the store overrides the default.
        b3_2.store.put("measurement.app_uninstalled_additional_ad_id_cache_time", 5L);
        assertEquals(5L, DispatchHandler.uninstallCacheTimeFlag.getValue());
        assertEquals(1000, DispatchHandler.maxErrorEventsFlag.getValue());
        assertEquals("https://app-measurement.com/s/d", DispatchHandler.defaultUrlFlag.getValue());
        assertEquals(Boolean.FALSE, DispatchHandler.measurementBooleanFlag.getValue());
    }

    @Test
    public void settingsJsonIsParsedWithTheClock() throws JSONException {
        JSONObject json = new JSONObject("{\"cache_duration\":10,\"on_demand_backoff_step_duration_seconds\":30,"
                + "\"session\":{\"max_custom_exception_events\":3},\"features\":{\"collect_anrs\":true}}");
        // The clock returns 1,000 ms, and the expected 11,000 is that time plus the 10 seconds of
        // cache_duration.
        f5.b_2 settings = DispatchHandler.settingsHandler.b(() -> 1_000L, json);
        assertEquals(11_000L, settings.a);
        assertEquals(3, settings.b.a);
        assertTrue(settings.c.b);
        // The backoff step is taken as given, in seconds: 30.
        assertEquals(30, settings.f);
        JSONObject noSession = new JSONObject("{\"expires_at\":42,\"features\":{}}");
        // When expires_at is present, the default handler takes it as the expiry (42). With no
        // session object, the event limit falls back to 8.
        f5.b_2 defaults = DispatchHandler.defaultSettingsHandler.b(() -> 1_000L, noSession);
        assertEquals(42L, defaults.a);
        assertEquals(8, defaults.b.a);
        try {
            // The main handler needs fields that an empty object lacks, so it throws
            // JSONException.
            DispatchHandler.settingsHandler.b(() -> 1_000L, new JSONObject());
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void repeatedStackFramesAreKeptTenTimes() {
        StackTraceElement a = new StackTraceElement("C", "a", "C.java", 1);
        StackTraceElement b = new StackTraceElement("C", "b", "C.java", 2);
        StackTraceElement top = new StackTraceElement("C", "top", "C.java", 3);
        // The trace is top followed by the pair a, b repeated 12 times, so 1 + 24 = 25 frames.
        StackTraceElement[] trace = new StackTraceElement[25];
        trace[0] = top;
        for (int i = 0; i < 12; i++) {
            trace[1 + 2 * i] = a;
            trace[2 + 2 * i] = b;
        }
        StackTraceElement[] trimmed = new DispatchHandler(0).f(trace);
        // Trimming keeps the repeated pair 10 times, giving 1 + 20 = 21 frames, with top first and
        // b last.
        assertEquals(21, trimmed.length);
        assertSame(top, trimmed[0]);
        assertSame(b, trimmed[20]);
        StackTraceElement[] plain = {top, a, b};
        // A trace with no repeats comes back as the same array, not a copy.
        assertSame(plain, new DispatchHandler(0).f(plain));
    }

    @Test
    public void thenMapsEachTypesResult() throws Exception {
        Bundle withMessage = new Bundle();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        withMessage.putParcelable("notification_data", intent);
        // A bundle holding notification_data yields a CloudMessage around that intent, and an
        // empty bundle yields null.
        assertSame(intent, ((CloudMessage) DispatchHandler.notificationHandler.then(Tasks.forResult(withMessage))).intent);
        assertNull(DispatchHandler.notificationHandler.then(Tasks.forResult(new Bundle())));
        // Kind 7 turns a failed task into a task failed with a FirebaseAuthException whose code is
        // INTERNAL_ERROR, and keeps a success as a success.
        Task failed = (Task) new DispatchHandler(7).then(Tasks.forException(new Exception("no network")));
        assertEquals("INTERNAL_ERROR", ((FirebaseAuthException) failed.getException()).getErrorCode());
        assertTrue(((Task) new DispatchHandler(7).then(Tasks.forResult("ok"))).isSuccessful());
        Bundle reply = new Bundle();
        // Kind 1 returns a successful reply bundle as it is, but throws IOException
        // SERVICE_NOT_AVAILABLE when the task failed.
        assertSame(reply, new DispatchHandler(1).then(Tasks.forResult(reply)));
        try {
            new DispatchHandler(1).then(Tasks.forException(new Exception("down")));
            fail();
        } catch (IOException e) {
            assertEquals("SERVICE_NOT_AVAILABLE", e.getMessage());
        }
    }

    @Test
    public void acceptStartsTheSmsRetriever() {
        d3.a_2.Service service = new d3.a_2.Service();
        TaskCompletionSource source = new TaskCompletionSource();
        // Kind 9 starts the service once through the proxy and completes the source successfully.
        new DispatchHandler(9).accept(new client.RemoteClient(new ipc.ServiceProxy(service, "sms")), source);
        assertEquals(1, service.started);
        assertTrue(source.getTask().isSuccessful());
    }

    @Test
    public void schedulerConfigClockAndFactories() {
        // The kind 0 get gives a SchedulerConfig with three priorities. DEFAULT has a delta of
        // 30,000 ms, and VERY_LOW requires DEVICE_IDLE.
        SchedulerConfig config = (SchedulerConfig) new DispatchHandler(0).get();
        assertEquals(3, config.values.size());
        assertEquals(30000L, ((PrioritySchedule) config.values.get(t1.d_2.DEFAULT)).delta);
        assertTrue(((PrioritySchedule) config.values.get(t1.d_2.VERY_LOW)).flags.contains(SchedulerFlag.DEVICE_IDLE));
        // The config's clock reads wall time, which the test checks to within 5 seconds.
        assertTrue(Math.abs(config.clock.c() - System.currentTimeMillis()) < 5000);
        assertTrue(((androidx.fragment.app.q) new DispatchHandler(0).a(Object.class)).a);
        a4.i_2 callback = new a4.i_2();
        // h builds a helper that carries the name and callback taken from the zv0 configuration.
        l0.g_2 helper = (l0.g_2) new DispatchHandler(0).h(new zv0(null, "db", callback, false, false));
        assertEquals("db", helper.name);
        assertSame(callback, helper.callback);
        // i returns null here even though a default is passed.
        assertNull(new DispatchHandler(0).i("key", "default"));
    }

    @Test
    public void profileInstallerResultsAreLogged() {
        ShadowLog.clear();
        // Log entries appear in call order: result code 1 logs RESULT_INSTALL_SUCCESS, code 7 logs
        // RESULT_IO_EXCEPTION, and d logs a compressed-profile diagnostic.
        new DispatchHandler(0).e(1, null);
        new DispatchHandler(0).e(7, new IOException("disk"));
        new DispatchHandler(0).d();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertEquals("RESULT_IO_EXCEPTION", logs.get(1).msg);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(2).msg);
    }
}
