/*
 * One adapter class serves as many unrelated callbacks: a success or failure listener, a task
 * continuation, a job, an analytics logger, a value supplier and an extraction callback. The kind
 * field chooses the branch taken in the constructor, onFailure and then. The payload field holds
 * the object each callback works on, and its type depends on which constructor built the adapter.
 * The remaining methods ignore kind and simply cast payload. A caller must therefore invoke only
 * the method that matches the payload it supplied, or the cast throws ClassCastException.
 */
package app.oblanex;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.internal.RecaptchaActivity;
import com.google.firebase.auth.internal.zza;
import com.google.firebase.auth.internal.zzbv;
import com.google.firebase.auth.internal.zzcj;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.firestore.model.ResourcePath;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.analytics.AnalyticsHub;
import app.async.FirestoreErrors;
import app.appcheck.AppCheckToken;
import app.auth.ConfigFetchException;
import app.auth.TokenRefresher;
import app.auth.TokenResult;
import app.collections.Iterables;
import app.collections.Lists;
import common.Checks;
import app.constraints.ConstraintDescriber;
import app.constraints.LogTags;
import app.controllers.AbstractConstraintController;
import app.controllers.ConstraintController;
import app.controllers.NotRoamingController;
import app.controllers.UnmeteredController;
import app.async.FirestoreErrors;
import app.flags.ValueHolder;
import app.flags.ValueSupplier;
import app.model.WorkSpec;
import app.overlays.Job;
import app.overlays.OverlayBuilder;
import app.tasks.TaskWrapper;
import app.trackers.TrackerSet;
import app.work.WorkLogger;

public final class CallbackAdapter
        implements OnSuccessListener, ExtractionCallback, ValueSupplier, OnFailureListener, Continuation, Job,
        AnalyticsEventLogger {
    /**
     * Chooses a branch only in the int constructor, onFailure and then; every other method works
     * the same for any kind.
     */
    public final int kind;
    /**
     * Holds a Handler for kind 7, a HashMap for kind 8, a TaskCompletionSource for kind 6, a
     * RecaptchaAction for kind 5 and a controller list for kind 12. The two-argument constructor
     * can store any object here.
     */
    public Object payload;

    /**
     * Only kinds 7 and 8 create a payload here; any other kind leaves payload null until it is
     * assigned.
     */
    public CallbackAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 7: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // On API 28 and later, createAsync builds a main-thread handler whose messages are
                // not held back by synchronous barriers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(mainLooper);
                } else {
                    // Before API 28 an async handler is only reachable through the hidden constructor.
                    try {
                        // These parameter types match the hidden Handler(Looper, Callback, boolean
                        // async) constructor, and passing TRUE requests async delivery.
                        Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                        handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // If reflection cannot reach the constructor, the code falls back to an
                        // ordinary synchronous main-thread handler instead of failing.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                                e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // The constructor's own exception is unwrapped so it propagates unchanged;
                        // a checked cause is rethrown through sneakyThrow because it cannot be
                        // declared here.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw FirestoreErrors.sneakyThrow(cause);
                    }
                }
                payload = handler;
                return;
            }
            case 8:
                // This map goes from collection id to the set of parent paths seen for that id,
                // and addCollectionParent fills it.
                payload = new HashMap<>();
                return;
            default:
                return;
        }
    }

    /**
     * The auth argument is not kept. The source is completed by the default branch of onFailure.
     */
    public CallbackAdapter(zza auth,
                           TaskCompletionSource source) {
        this.kind = 6;
        this.payload = source;
    }

    /**
     * The client is only null-checked and not stored; the action is what the default branch of
     * then executes.
     */
    public CallbackAdapter(zzbv client, RecaptchaAction action) {
        this.kind = 5;
        this.payload = action;
        Objects.requireNonNull(client);
    }

    public CallbackAdapter(TrackerSet trackers) {
        this.kind = 12;
        // Seven controllers are built in a fixed order, and four of them share the connectivity
        // tracker. areAllConstraintsMet walks this list.
        payload = Lists.listOf(new AbstractConstraintController[]{
                new ConstraintController(trackers.batteryChargingTracker, 0),
                new ConstraintController(trackers.batteryTracker),
                new ConstraintController(trackers.storageTracker, 4),
                new ConstraintController(trackers.connectivityTracker, 2),
                new ConstraintController(trackers.connectivityTracker, 3),
                new UnmeteredController(trackers.connectivityTracker),
                new NotRoamingController(trackers.connectivityTracker)});
    }

    /**
     * Stores any payload with any kind, for example a TokenRefresher with kind 3 or a Uri with
     * kind 4.
     */
    public CallbackAdapter(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    // A completed pack without local files counts as not installed; an installed pack counts as completed.
    @Override
    public int adjustStatus(int status, String packName) {
        // Payload must be a StorageHolder.
        PackStorage storage = ((StorageHolder) payload).storage;
        // If the pack is not found, or the lookup throws, a status of 4 becomes 8. A found pack
        // forces the status to 4. For example, (4, missing) gives 8, (2, found) gives 4 and (2,
        // missing) stays 2. The lookup runs a second time when the first one succeeds.
        checkInstalled: {
            try {
                if (storage.findPack(packName) != null) {
                    break checkInstalled;
                }
            } catch (IOException ignored) {
            }
            if (status == 4) {
                status = 8;
                return status;
            }
        }
        try {
            if (storage.findPack(packName) != null && status != 4) {
                status = 4;
            }
        } catch (IOException ignored) {
        }
        return status;
    }

    public boolean addCollectionParent(ResourcePath collectionPath) {
        HashMap index = (HashMap) payload;
        // A collection path has an odd number of segments; "rooms/a/messages" has three, so it
        // passes the assertion.
        boolean isCollection = collectionPath.segments.size() % 2 == 1;
        FirestoreErrors.hardAssert("Expected a collection path.", new Object[0], isCollection);
        String collectionId = collectionPath.f();
        ResourcePath parentPath = collectionPath.j();
        HashSet parents = (HashSet) index.get(collectionId);
        if (parents == null) {
            parents = new HashSet<>();
            index.put(collectionId, parents);
        }
        // Returns false when this parent was already recorded for the id, so duplicate calls do
        // not change the map.
        return parents.add(parentPath);
    }

    public boolean areAllConstraintsMet(WorkSpec workSpec) {
        Iterable controllers = (List) payload;
        // Gathers every blocking controller instead of stopping at the first, so the debug line
        // can name all of them.
        ArrayList blocking = new ArrayList<>();
        for (Object item : controllers) {
            AbstractConstraintController controller = (AbstractConstraintController) item;
            // A controller blocks the work only when it applies to the spec and its tracker's
            // current state fails the constraint.
            if (controller.hasConstraint(workSpec) && controller.isConstrained(controller.tracker.readState())) {
                blocking.add(item);
            }
        }
        if (!blocking.isEmpty()) {
            WorkLogger.get().debug(LogTags.TAG, "Work " + workSpec.id + " constrained by "
                    + Iterables.joinToString(blocking, null, null, null, ConstraintDescriber.INSTANCE, 31));
        }
        // An empty controller list, or one where no controller applies, yields true.
        return blocking.isEmpty();
    }

    @Override
    public void onFailure(Exception e) {
        // Kind 3 reschedules a token refresh; every other kind treats payload as a
        // TaskCompletionSource.
        switch (kind) {
            case 3:
                // Only network failures schedule a retry; any other exception is dropped without
                // rescheduling.
                if (e instanceof FirebaseNetworkException) {
                    Logger logger = TokenRefresher.logger;
                    logger.e("Failure to refresh token; scheduling refresh after failure");
                    TokenRefresher refresher = (TokenRefresher) payload;
                    // Back off by doubling the interval, capped at 960 seconds; unknown values restart at 30.
                    int interval = (int) refresher.refreshIntervalSeconds;
                    // Traced: 30 gives 60, 480 gives 960, 960 stays 960, and 45 restarts at 30,
                    // because any value off the 30–960 ladder resets.
                    refresher.refreshIntervalSeconds = interval != 30 && interval != 60 && interval != 120
                            && interval != 240 && interval != 480
                            ? interval != 960 ? 30L : 960L
                            : 2L * refresher.refreshIntervalSeconds;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The absolute deadline is recorded for later checks, while postDelayed takes
                    // the same interval as a relative delay.
                    refresher.nextRefreshMillis = refresher.refreshIntervalSeconds * 1000L + currentTimeMillis;
                    logger.e("Scheduling refresh for " + refresher.nextRefreshMillis);
                    refresher.handler.postDelayed(refresher.refreshTask, refresher.refreshIntervalSeconds * 1000L);
                }
                return;
            default: {
                TaskCompletionSource source = (TaskCompletionSource) payload;
                Log.e("zza",
                        "Failed to get reCAPTCHA token with error [" + e.getMessage()
                                + "]- calling backend without app verification");
                // Only unauthorized-domain auth errors fail the task. Every other error completes
                // it with a TokenResult whose three fields are null.
                if (e instanceof FirebaseAuthException
                        && ((FirebaseAuthException) e).getErrorCode().endsWith("UNAUTHORIZED_DOMAIN")) {
                    source.setException(e);
                } else {
                    source.setResult(new TokenResult(null, null, null));
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        ((PackUpdateListener) payload).onPacksUpdated();
    }

    @Override
    public void run() {
        ((OverlayBuilder) payload).post(
                new TaskWrapper(this, 8), "build overlays");
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        ((AnalyticsHub) payload).logEvent("clx", name, bundle);
    }

    @Override
    public Object then(Task task) {
        // Kind 4 adds an App Check token to a Uri; every other kind runs a reCAPTCHA action.
        switch (kind) {
            case 4: {
                Uri uri = (Uri) payload;
                zzcj activityState = RecaptchaActivity.l;
                Uri.Builder builder = uri.buildUpon();
                if (task.isSuccessful()) {
                    AppCheckToken result = (AppCheckToken) task.getResult();
                    FirebaseException error = result.error;
                    if (error != null) {
                        Log.w("RecaptchaActivity",
                                "Error getting App Check token; using placeholder token instead. Error: "
                                        .concat(String.valueOf(error)));
                    }
                    // The token is added as the fragment even when result.error is set. A failed
                    // task leaves the Uri without a fragment.
                    builder.fragment("fac=" + result.token);
                } else {
                    Log.e("RecaptchaActivity",
                            "Unexpected error getting App Check token: " + task.getException().getMessage());
                }
                // Both branches return a Uri, so a failed token task never fails this
                // continuation.
                return builder.build();
            }
            default: {
                Task next;
                if (task.isSuccessful()) {
                    // Returns the execution Task itself, so the caller receives a task to chain on
                    // rather than a finished value.
                    next = ((RecaptchaTasksClient) task.getResult()).executeTask((RecaptchaAction) payload);
                } else {
                    Exception exception = task.getException();
                    // A task that did not succeed is expected to carry an exception, and a null
                    // one fails this check.
                    Checks.checkNotNull(exception);
                    // Config-fetch failures are absorbed into an already-completed task with an
                    // empty-string result; any other failure is passed on as a failed task.
                    if (exception instanceof ConfigFetchException) {
                        if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                            Log.i("RecaptchaHandler",
                                    "Ignoring error related to fetching recaptcha config - "
                                            + exception.getMessage());
                        }
                        next = Tasks.forResult("");
                    } else {
                        next = Tasks.forException(exception);
                    }
                }
                return next;
            }
        }
    }

    @Override
    public Object getValue() {
        // Payload must be a ValueHolder.
        return ((ValueHolder) payload).value;
    }

}
