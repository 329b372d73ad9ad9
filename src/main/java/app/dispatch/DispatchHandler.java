/*
 * Implements a dozen callback interfaces in one class. The final type field changes behaviour only
 * in then() and getValue(), and every other method ignores it. Those other methods do separate
 * jobs: sending an SMS retriever binder call, parsing a settings JSON into an expiring settings
 * object, logging profile-install result codes, collapsing repeated stack-frame runs, and building
 * a per-priority scheduler configuration. c() returns wall-clock milliseconds, so any instance can
 * fill the f2.a_2 clock role that b() reads, and get() passes one to SchedulerConfig. No method
 * writes instance or static state.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import androidx.fragment.app.q;
import androidx.lifecycle.o0;
import androidx.lifecycle.r0_2;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.internal.ads.r5_2;
import com.google.android.gms.internal.ads.y9;
import com.google.android.gms.internal.ads.zv0;
import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.l3;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuthException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dispatch2.PrioritySchedule;
import app.dispatch2.SchedulerConfig;
import app.dispatch2.SchedulerFlag;

import app.flags.FlagRegistry;
import app.flags.ValueSupplier;
import app.async.FirestoreErrors;

import org.json.JSONException;
import org.json.JSONObject;

import r5.z_2;

/**
 * One class serves many callback interfaces. The int type picks the branch in then() and getValue();
 * the other methods behave the same whatever the type.
 */
public final class DispatchHandler implements r0_2, y1.b_2, Continuation, com.google.android.gms.common.api.internal.j_2, f2.a_2,
        f5.c_2, g0.c_2, g5.a_2, k0.c_2, m3.f_2, ValueSupplier {
    /**
     * Branch selector for then() and getValue(), fixed at construction.
     */
    public final int type;

    public DispatchHandler(int type) {
        this.type = type;
    }

    /**
     * The client argument is not stored. The instance always gets type 9, which takes the default
     * branch of both then() and getValue().
     */
    public DispatchHandler(d3.a_2 client) {
        this.type = 9;
    }

    /**
     * Type 18 makes then() turn a result Bundle into a CloudMessage.
     */
    public static final DispatchHandler notificationHandler = new DispatchHandler(18);

    /**
     * Types 19 and 20 have no case of their own in either switch, so both take the default
     * branches.
     */
    public static final DispatchHandler defaultSettingsHandler = new DispatchHandler(19);

    public static final DispatchHandler settingsHandler = new DispatchHandler(20);

    /**
     * Types 21 to 28 each select one flag read in getValue(). Type 29 takes its default branch.
     */
    public static final DispatchHandler measurementBooleanFlag = new DispatchHandler(21);

    public static final DispatchHandler adIdBooleanFlag = new DispatchHandler(22);

    public static final DispatchHandler uninstallCacheTimeFlag = new DispatchHandler(23);

    public static final DispatchHandler eventsCachedFlag = new DispatchHandler(24);

    public static final DispatchHandler urlFlag = new DispatchHandler(25);

    public static final DispatchHandler maxErrorEventsFlag = new DispatchHandler(26);

    public static final DispatchHandler maxConversionsFlag = new DispatchHandler(27);

    public static final DispatchHandler maxStoredEventsFlag = new DispatchHandler(28);

    public static final DispatchHandler defaultUrlFlag = new DispatchHandler(29);


    public static DispatchHandler sharedInstance;

    /**
     * Returns a new q(true) for every requested class; the argument is never consulted.
     */
    @Override
    public o0 a(Class cls) {
        return new q(true);
    }

    @Override
    public void accept(Object target, Object completion) {
        // Writes the interface token first and the callback binder second, then sends transaction
        // code 1 and waits for the reply; the remote side reads the parcel in this order, so
        // reordering the writes would break the call.
        try {
            client.RemoteClient remoteClient = (client.RemoteClient) target;
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completion;
            ipc.ServiceProxy service = (ipc.ServiceProxy) remoteClient.getService();
            ipc.TaskCallback methodInvocation = new ipc.TaskCallback(1, taskCompletionSource);
            // getClass() only forces a NullPointerException here if the client returned no
            // service.
            service.getClass();
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
            int binderFlag = ipc.ParcelHelper.token;
            data.writeStrongBinder(methodInvocation);
            Parcel reply = Parcel.obtain();
            try {
                service.remote.transact(1, data, reply, 0);
                // readException() rethrows any exception the remote side wrote into the reply.
                reply.readException();
            } finally {
                // Both pooled parcels are returned even when transact or readException throws.
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable th) {
            // Every failure, checked or not, leaves as an unchecked throw, so accept() keeps a
            // signature without throws clauses.
            throw FirestoreErrors.sneakyThrow(th);
        }
    }

    /**
     * Uses a default for each missing optional key. The features object is required: getJSONObject
     * throws JSONException when it is absent.
     */
    @Override
    public f5.b_2 b(f2.a_2 clock, JSONObject json) throws JSONException {
        y9 session;
        
        json.optInt("settings_version", 0);
        int cacheDurationSeconds = json.optInt("cache_duration", 3600);
        double onDemandUploadRatePerMinute = json.optDouble("on_demand_upload_rate_per_minute", 10.0d);
        double onDemandBackoffBase = json.optDouble("on_demand_backoff_base", 1.2d);
        int onDemandBackoffStepDurationSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60);
        // Without a session object, the field is read from an empty JSONObject, so
        // max_custom_exception_events falls back to 8.
        if (json.has("session")) {
            session = new y9(json.getJSONObject("session").optInt("max_custom_exception_events", 8), 12, (byte) 0);
        } else {
            session = new y9(new JSONObject().optInt("max_custom_exception_events", 8), 12, (byte) 0);
        }
        JSONObject featuresJson = json.getJSONObject("features");
        r5_2 features = new r5_2(featuresJson.optBoolean("collect_reports", true), featuresJson.optBoolean("collect_anrs", false), featuresJson.optBoolean("collect_build_ids", false));
        // A present expires_at wins. Otherwise expiry is the current time plus the cache duration;
        // for example, the default 3600 s gives clock.c() + 3,600,000 ms. Multiplying by 1000L
        // makes the product a long, so large durations cannot overflow int.
        long expiresAtMillis = json.has("expires_at") ? json.optLong("expires_at") : (cacheDurationSeconds * 1000L) + clock.c();
        return new f5.b_2(expiresAtMillis, session, features, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds);
        
    }

    /**
     * Wall-clock time in milliseconds, independent of type; get() relies on this when it passes a
     * type-10 instance as the scheduler clock.
     */
    @Override
    public long c() {
        
        return System.currentTimeMillis();
        
    }

    @Override
    public void d() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps a result code to its name and logs it; an unknown code logs an empty message.
     */
    @Override
    public void e(int i, Object obj) {

        String result =
                i == 1 ? "RESULT_INSTALL_SUCCESS" :
                        i == 6 ? "RESULT_BASELINE_PROFILE_NOT_FOUND" :
                                i == 7 ? "RESULT_IO_EXCEPTION" :
                                        i == 8 ? "RESULT_PARSE_EXCEPTION" :
                                                i == 5 ? "RESULT_DESIRED_FORMAT_UNSUPPORTED" :
                                                        i == 3 ? "RESULT_UNSUPPORTED_ART_VERSION" :
                                                                i == 4 ? "RESULT_NOT_WRITABLE" :
                                                                        i == 10 ? "RESULT_INSTALL_SKIP_FILE_SUCCESS" :
                                                                                i == 11 ? "RESULT_DELETE_SKIP_FILE_SUCCESS" :
                                                                                        i == 2 ? "RESULT_ALREADY_INSTALLED" : "";
        // Codes 6, 7 and 8 are failures logged at error level with obj cast to Throwable, so for
        // them obj must be a Throwable or null. All other codes ignore obj and log at debug level.
        if (
                        i == 6 ||
                        i == 7 ||
                        i == 8
                ) {
            Log.e("ProfileInstaller", result, (Throwable) obj);
        } else {
            Log.d("ProfileInstaller", result);
        }

    }

    // Collapses repeated runs of frames, keeping at most ten repetitions of each run.
    @Override
    public StackTraceElement[] f(StackTraceElement[] stackTrace) {

        // Maps a frame to the index where it last began a step. After a matched run, only the
        // run's first frame is re-recorded, and the other frames keep their older indexes.
        HashMap hashMap = new HashMap();
        // Scratch output sized to the input, because collapsing can only remove frames.
        StackTraceElement[] stackTraceElements = new StackTraceElement[stackTrace.length];

        int keptCount = 0;
        int i = 0;
        // freq is the number of copies of the current run kept so far; it starts at 1 for the
        // first occurrence.
        int freq = 1;
        while (i < stackTrace.length) {
            StackTraceElement stackTraceElement = stackTrace[i];
            Integer num = (Integer) hashMap.get(stackTraceElement);
            boolean foundDuplication = false;
            if (num != null) {
                int startDuplication = num;
                // The candidate run spans from this frame's earlier index up to just before i. For
                // frames A,B,A,B at i=2, this gives start 0 and size 2.
                int sizeOfDuplication = i - startDuplication;

                // The candidate is compared only when a full copy of it fits before the end of the
                // array.
                if (i + sizeOfDuplication <= stackTrace.length) {

                    int i2 = 0;

                    foundDuplication = true;
                    while (true) {
                        if (i2 < sizeOfDuplication) {
                            if (!stackTrace[startDuplication + i2].equals(stackTrace[i + i2])) {
                                foundDuplication = false;
                                break;
                            } else {
                                i2++;
                            }
                        } else {

                            break;
                        }
                    }
                }
            }
            int end;
            if (foundDuplication) {
                int KEEP_DUPLICATION_ITERATIONS = 10;
                // end is the last index of the repeated block, since i - num - 1 equals size - 1.
                // For A,B,A,B,A,B,C: at i=2 with num=0, end=3; at i=4 with num=2, end=5. Each step
                // copies two frames and raises freq to 2, then 3.
                end = i + (i - num - 1);

                int len = end - i + 1;
                // Once ten copies are kept, later repeats are skipped but i still moves past them,
                // and freq resets only at a non-repeating frame. Fifteen consecutive A frames
                // therefore collapse to ten.
                if (freq < KEEP_DUPLICATION_ITERATIONS) {
                    System.arraycopy(stackTrace, i, stackTraceElements, keptCount, len);
                    keptCount += len;
                    freq++;
                }
            } else {
                stackTraceElements[keptCount] = stackTrace[i];
                keptCount++;
                freq = 1;
                end = i;
            }
            // Storing the current i makes the next repeat compare against the latest copy rather
            // than the first.
            hashMap.put(stackTraceElement, i);
            i = end + 1;
        }
        StackTraceElement[] collapsedStackTrace = new StackTraceElement[keptCount];
        System.arraycopy(stackTraceElements, 0, collapsedStackTrace, 0, keptCount);
        // When nothing was dropped, the input array object itself is returned, so a new array
        // appears only after a collapse.
        if (keptCount < stackTrace.length) {

            return collapsedStackTrace;
        }

        return stackTrace;
    }

    /**
     * Converts a finished Task's result or failure, choosing the conversion by type.
     */
    @Override
    public Object then(Task task) throws IOException {
        switch (type) {
            case 18: {
                // getResult() throws if the task failed, so a failure surfaces as that exception.
                // A Bundle without notification_data yields null.
                Intent intent = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
                if (intent != null) {
                    return new CloudMessage(intent);
                }
                return null;
            }
            case 7: {
                // Both outcomes return a Task rather than a plain value; success becomes a
                // completed Task with a null result.
                if (task.isSuccessful()) {
                    return Tasks.forResult(null);
                }
                String str = "";
                Exception exception = task.getException();
                if (exception != null) {
                    str = exception.getMessage();
                }

                // The failure's message is wrapped with code INTERNAL_ERROR. When there is no
                // exception or it has no message, an empty string is used.
                return Tasks.forException(new FirebaseAuthException("INTERNAL_ERROR", str != null ? str : ""));
            }
            default: {
                if (task.isSuccessful()) {
                    // Default branch, for types 9, 19, 20 and any other unlisted type: success
                    // passes the Bundle through, and failure becomes IOException
                    // SERVICE_NOT_AVAILABLE with the original cause attached.
                    return (Bundle) task.getResult();
                }
                // The detail appears only when debug logging is on for "Rpc".
                if (Log.isLoggable("Rpc", Log.DEBUG)) {
                    Log.d("Rpc", "Error making request: ".concat(String.valueOf(task.getException())));
                }
                throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
            }

        }
    }

    /**
     * Returns the flag selected by type, boxed as Boolean, Long, String or Integer depending on
     * the branch. Each branch first reads a registry value, then reads its own flag.
     */
    @Override
    public final Object getValue() {
        switch (type) {
            case 21: {
                g3_2 flags = (g3_2) e3_2.b.a.a;
                boolean booleanValue = (Boolean) g3_2.b.get();
                return new Boolean(booleanValue);
            }
            case 22: {
                m3_2 flags = (m3_2) l3.b.a.a;
                boolean booleanValue = (Boolean) m3_2.a.get();
                return new Boolean(booleanValue);
            }
            case 23: {
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                return (Long) b3_2.a.f(1, 3600000L, "measurement.app_uninstalled_additional_ad_id_cache_time").get();
            }
            case 24: {
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                return (String) b3_2.a.h(14, "measurement.edpb.events_cached_in_no_data_mode", "_f,_v,_cmp").get();
            }
            case 25: {
                List flagList = FlagRegistry.flags;
                k3_2 flags = (k3_2) j3_2.b.a.a;
                return (String) k3_2.b.get();
            }
            case 26: {
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                // Types 26 to 28 narrow the Long flag to int, so callers receive an Integer; for
                // example, the default 1000 stays 1000.
                return (int) ((Long) b3_2.a.f(69, 1000L, "measurement.upload.max_error_events_per_day").get())
                        .longValue();
            }
            case 27: {
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                return (int) ((Long) b3_2.a.f(68, 10000L, "measurement.upload.max_conversions_per_day").get())
                        .longValue();
            }
            case 28: {
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                return (int) ((Long) b3_2.a.f(20, 100000L, "measurement.store.max_stored_events_per_app").get())
                        .longValue();
            }
            default: {
                // Serves type 29 and every type outside 21 to 28, such as 19 or 20.
                List flagList = FlagRegistry.flags;
                a3_2.b.get();
                return (String) b3_2.a.h(16, "measurement.sgtm.google_signal.url",
                        "https://app-measurement.com/s/d").get();
            }
        }
    }

    // Builds the scheduler configuration with one entry per priority.
    @Override
    public Object get() {
        // This instance serves only as the clock, since c() ignores type.
        DispatchHandler clock = new DispatchHandler(10);
        HashMap hashMap = new HashMap();
        // DEFAULT and HIGHEST share the empty flag set; only VERY_LOW is given the DEVICE_IDLE
        // flag.
        Set set = Collections.EMPTY_SET;
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(t1.d_2.DEFAULT, new PrioritySchedule(30000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(t1.d_2.HIGHEST, new PrioritySchedule(1000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        SchedulerFlag[] idleOnly = {SchedulerFlag.DEVICE_IDLE};
        // The one-element flag set is wrapped as unmodifiable before it is stored.
        Set idleFlags = Collections.unmodifiableSet(new HashSet(Arrays.asList(idleOnly)));
        if (idleFlags == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(t1.d_2.VERY_LOW, new PrioritySchedule(86400000L, 86400000L, idleFlags));
        // The configuration is returned only when every t1.d_2 constant has an entry. Three
        // entries are put here, so this holds only if the enum has at most three constants;
        // otherwise z_2.m is called and null is returned.
        if (hashMap.keySet().size() >= t1.d_2.values().length) {
            return new SchedulerConfig(clock, hashMap);
        }
        z_2.m("Not all priorities have been configured");
        return null;
    }

    /**
     * Copies the five zv0 fields into a new l0.g_2, casting d, e and f to the expected types. A
     * field holding another type fails with ClassCastException.
     */
    @Override
    public k0.d_2 h(zv0 config) {

        return new l0.g_2((Context) config.d,
                (String) config.e,
                (a4.i_2) config.f,
                config.b,
                config.c
        );
    }

    /**
     * Returns null whatever the two strings are.
     */
    @Override
    public String i(String str, String str2) {

        return null;
    }
}
