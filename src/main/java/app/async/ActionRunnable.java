/*
 * Packs a kind code, a target and an argument into one Runnable, so many small callbacks can be
 * handed to executors and future listeners without a class for each. run() switches on kind, casts
 * target and argument to the types that case expects and performs one action. Most cases forward
 * to a method on the target or its class. The others complete a TaskCompletionSource or future,
 * release a permit after running a wrapped task, or count down a latch. A kind that does not match
 * the runtime types of target and argument ends in ClassCastException, and any unmatched kind
 * takes the default branch.
 */
package app.async;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.LoadBundleTaskProgress;
import com.google.firebase.firestore.OnProgressListener;
import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.y5_2;
import com.unity.androidnotifications.UnityNotificationManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;

import concurrent.ForegroundFuture;
import concurrent.ImmediateFuture;

import delivery.SendContext;
import delivery.SendRuntime;

import appcheck.remote.AppCheckTokenExchanger;

import foreground.ForegroundUpdater;

import futures.ChainedFuture;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import logging.LogTags;

import priorities.SendPriority;

import results.Outcome;

import transport.EventPublisher;

import common.Checks;

import work.RetryResult;

import workers.TrackerTags;

/**
 * Runnable that performs one of several small actions on a target and an argument, selected by
 * {@code kind}.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Fixed at construction, so one instance always performs the same action each time it runs.
     */
    public final int kind;
    /**
     * Both fields are untyped and their roles change per case: in case 0 target is the
     * TaskCompletionSource and argument the Callable, while in case 1 target is the task and
     * argument the semaphore handle.
     */
    public final Object target;
    public final Object argument;

    /**
     * The value comes first and the TaskCompletionSource second, unlike the int-first constructor,
     * but both land in the same fields.
     */
    public ActionRunnable(Object argument, TaskCompletionSource target, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Builds the chaining action: kind is set to 26 whatever is passed, so run() completes target
     * from the argument future.
     */
    public ActionRunnable(ChainedFuture target, ListenableFuture argument, int kind) {
        this.kind = 26;
        this.target = target;
        this.argument = argument;
    }

    public ActionRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every case ends in return or throw, so no branch falls through into the next.
        switch (kind) {
            case 0:
                TaskCompletionSource resultSource = (TaskCompletionSource) target;
                Callable callableBody = (Callable) argument;
                try {
                    // call() runs on whichever thread executes this runnable, and its value, null
                    // included, becomes the task result.
                    resultSource.setResult(callableBody.call());
                } catch (Exception ex) {
                    // The failure is set on the task first, then rethrown unchanged.
                    resultSource.setException(ex);
                    throw FirestoreErrors.sneakyThrow(ex);
                }
                return;
            case 1:
                Runnable wrapped = (Runnable) target;
                ReleaseHandle semaphoreEntry = (ReleaseHandle) argument;
                try {
                    // The permit is released in finally, so a task that throws cannot keep it and
                    // block later submissions.
                    wrapped.run();
                } finally {
                    // argument is declared as ReleaseHandle but must be a SemaphoreReleaseHandle,
                    // or this cast fails after the task has already run.
                    SemaphoreReleaseHandle entry = (SemaphoreReleaseHandle) semaphoreEntry;
                    entry.semaphore.release();
                }
                return;
            case 2:
                RunTimeTracker tracker = (RunTimeTracker) target;
                Runnable runnable = (Runnable) argument;
                // The timestamp is taken before the task runs, so it holds the start time in epoch
                // milliseconds even if the task throws.
                tracker.lastRunTime = new Date().getTime();
                runnable.run();
                return;
            case 3:
                BoundedExecutor wrapper = (BoundedExecutor) target;
                Runnable job = (Runnable) argument;
                try {
                    job.run();
                } finally {
                    // As in case 1, the release sits in finally so a failing job still frees its
                    // permit.
                    wrapper.permits.release();
                }
                return;
            case 4:
                Runnable action = (Runnable) target;
                androidx.room.p_2 binder = (androidx.room.p_2) argument;
                try {
                    action.run();
                } finally {
                    // binder.a() runs after action on every path, including when action throws.
                    binder.a();
                }
                return;
            case 5:
                ForegroundUpdater updater = (ForegroundUpdater) target;
                ForegroundFuture outputFuture = (ForegroundFuture) argument;
                // If the updater's future already holds an ImmediateFuture value, the output is
                // cancelled, with interruption allowed, instead of being tied to
                // getForegroundInfoAsync.
                if (updater.future.value instanceof ImmediateFuture) {
                    outputFuture.cancel(true);
                } else {
                    ListenableFuture foregroundFuture = updater.worker.getForegroundInfoAsync();
                    outputFuture.setFuture(foregroundFuture);
                }
                return;
            case 6:
                JobService jobService = (JobInfoSchedulerService) target;
                JobParameters parameters = (JobParameters) argument;
                int id = JobInfoSchedulerService.a;
                // Passing false tells JobScheduler the job is finished and should not be
                // rescheduled.
                jobService.jobFinished(parameters, false);
                return;
            case 7:
                CrashlyticsController ctrl = (CrashlyticsController) target;
                String sessionId = (String) argument;
                com.google.firebase.crashlytics.internal.common.h_2 callback = CrashlyticsController.t;
                ctrl.c(sessionId, Boolean.FALSE);
                return;
            case 8:
                // Cases 8 to 12 only unpack target and argument and pass them to a static method
                // of the target's class, so their behaviour lives there.
                CrashlyticsCore report = (CrashlyticsCore) target;
                Map args = (Map) argument;
                CrashlyticsCore.h(report, args);
                return;
            case 9:
                CrashlyticsCore ctx = (CrashlyticsCore) target;
                Throwable e = (Throwable) argument;
                CrashlyticsCore.c(ctx, e);
                return;
            case 10:
                CrashlyticsCore controller = (CrashlyticsCore) target;
                String ignoredId = (String) argument;
                CrashlyticsCore.d(controller, ignoredId);
                return;
            case 11:
                TaskCompletionSource completer = (TaskCompletionSource) target;
                FirebaseFirestore fs = (FirebaseFirestore) argument;
                FirebaseFirestore.a(fs, completer);
                return;
            case 12:
                LoadBundleTask task = (LoadBundleTask) target;
                OnProgressListener listener = (OnProgressListener) argument;
                LoadBundleTask.a(task, listener);
                return;
            case 13:
                com.google.firebase.firestore.u_2 listenerRegistration = (com.google.firebase.firestore.u_2) target;
                LoadBundleTaskProgress progress = (LoadBundleTaskProgress) argument;
                OnProgressListener progressListener = listenerRegistration.b;
                // The listener stored on the registration receives the progress snapshot on
                // whatever thread runs this runnable.
                progressListener.onProgress(progress);
                return;
            case 14:
                com.google.firebase.messaging.h_2 routingTarget = (com.google.firebase.messaging.h_2) target;
                Intent routedIntent = (Intent) argument;
                routingTarget.a(routedIntent);
                return;
            case 15:
                com.google.firebase.messaging.t_2 taskCreation = (com.google.firebase.messaging.t_2) argument;
                TaskCompletionSource done = (TaskCompletionSource) target;
                try {
                    // Unlike case 0, a failure is recorded on the task but not rethrown, so the
                    // executor sees a normal completion.
                    done.setResult(taskCreation.c());
                } catch (Exception writeExc) {
                    done.setException(writeExc);
                }
                return;
            case 16:
                Runnable worker = (Runnable) target;
                CountDownLatch latch = (CountDownLatch) argument;
                IronSourceThreadManager.p(worker, latch);
                return;
            case 17:
                com.ironsource.sdk.controller.v_2 sessionCtrl = (com.ironsource.sdk.controller.v_2) target;
                String payload = (String) argument;
                com.ironsource.sdk.controller.v_2.e(sessionCtrl, payload);
                return;
            case 18:
                UnityNotificationManager manager = (UnityNotificationManager) target;
                Integer notificationId = (Integer) argument;
                Notification notification;
                UnityNotificationManager instance = UnityNotificationManager.j;
                // Rebuilding the notification needs three steps in order: recover the builder for
                // this id, resolve the activity to open, then build and post. A missing builder or
                // activity logs an error and returns without posting.
                Notification.Builder builder = manager.e(notificationId);
                if (builder == null) {
                    Log.e("UnityNotifications", "Failed to recover builder, can't send notification");
                    return;
                }
                int notifId = notificationId;
                Class<?> targetActivity = manager.c;
                // The activity class cached on the manager is preferred. Only when it is null is a
                // lookup through manager.a tried, and a null from that also aborts.
                if (targetActivity == null && (targetActivity = com.unity.androidnotifications.h_2.f(manager.a)) == null) {
                    Log.e("UnityNotifications", "Activity not found, cannot show notification");
                    return;
                }
                notification = manager.a(targetActivity, builder);
                // A null notification from a() is dropped without a log, unlike the two earlier
                // failures.
                if (notification != null) {
                    manager.l(notifId, notification);
                }
                return;
            case 19:
                Map<String, String> map = (Map<String, String>) target;
                y5_2 shareModule = (y5_2) argument;
                InlineStoreActivity.b(map, shareModule);
                return;
            case 20:
                IUnityAdsLoadListener loadListener = (IUnityAdsLoadListener) target;
                String adUnitId = (String) argument;
                UnityAdsImplementation.b(loadListener, adUnitId);
                return;
            // Cases 21 and 22 both hand a message to SdkProperties, through c for
            // InitializationListener and through b for IUnityAdsInitializationListener.
            case 21: {
                InitializationListener initListener = (InitializationListener) target;
                String message = (String) argument;
                SdkProperties.c(initListener, message);
                return;
            }
            case 22:
                IUnityAdsInitializationListener initListener = (IUnityAdsInitializationListener) target;
                String message = (String) argument;
                SdkProperties.b(initListener, message);
                return;
            case 23:
                // Forces an immediate upload: the transport's send context is copied with HIGHEST
                // priority and passed to the shared uploader with 1 as its second argument.
                // Afterwards the latch is released so a waiting thread can continue.
                EventPublisher publisher = (EventPublisher) target;
                CountDownLatch latch2 = (CountDownLatch) argument;
                try {
                    AppCheckTokenExchanger eventDeliverer = publisher.transport;
                    if (eventDeliverer != null) {
                        SendPriority sendPriority = SendPriority.HIGHEST;
                        SendContext params = (SendContext) eventDeliverer.context;
                        SendContext newParams = params.withPriority(sendPriority);

                        SendRuntime.getInstance().uploader.upload(newParams, 1);
                    } else {
                        String dbgTag = LogTags.forName("ForcedSender");
                        // Level 5 is Log.WARN, so a null transport only produces a warning when
                        // that tag is loggable at warning level.
                        if (Log.isLoggable(dbgTag, 5)) {
                            Log.w(dbgTag, "Expected instance of `TransportImpl`, got `" + eventDeliverer + "`.");
                        }
                    }
                } catch (Exception ignored) {
                }
                // Because every Exception from the upload is swallowed above, this countDown is
                // still reached after a failed upload.
                latch2.countDown();
                return;
            case 24:
                LevelPlayNativeAd host = (LevelPlayNativeAd) target;
                IronSourceError err = (IronSourceError) argument;
                LevelPlayNativeAd.e(host, err);
                return;
            case 25:
                ConstraintTrackingWorker trackingTarget = (ConstraintTrackingWorker) target;
                ListenableFuture delegateFuture = (ListenableFuture) argument;
                // Reading flag c and completing d happen while holding lock b, the same lock
                // DispatchRunnable case 25 takes when startWork throws, so the two decisions
                // cannot interleave.
                synchronized (trackingTarget.b) {
                    if (trackingTarget.c) {
                        // Constraints became unmet while the delegate was starting; ask for a retry.
                        ForegroundFuture foregroundFuture = trackingTarget.d;
                        foregroundFuture.getClass();
                        String str = TrackerTags.TAG;
                        foregroundFuture.set(new RetryResult());
                    } else {
                        // Forward the delegate's result to this worker's future.
                        trackingTarget.d.setFuture(delegateFuture);
                    }
                    return;
                }
            case 26:
                // Mirrors the input future into chainedFuture. A cancelled input cancels the
                // output without interruption and drops the reference to the input. A failed input
                // passes on its cause, or the RuntimeException or Error that was thrown.
                ChainedFuture chainedFuture = (ChainedFuture) target;
                ListenableFuture src = (ListenableFuture) argument;
                try {
                    if (src.isCancelled()) {
                        chainedFuture.inputFuture = null;
                        chainedFuture.cancel(false);
                        return;
                    }
                    try {
                        // getDone does not block but requires src to be finished, so this runnable
                        // has to run as a listener on src. The ExecutionException is unwrapped so
                        // the output fails with the input's own cause.
                        Futures.getDone(src);
                    } catch (ExecutionException execExc) {
                        chainedFuture.setException(execExc.getCause());
                    } catch (RuntimeException runtimeExc) {
                        chainedFuture.setException(runtimeExc);
                    } catch (Error e3) {
                        chainedFuture.setException(e3);
                    }
                } finally {
                    // This finally runs on every path, including the cancelled return and after
                    // setException.
                    chainedFuture.set(null);
                }
                return;
            case 27:
                ChainedFuture future = (ChainedFuture) target;
                Outcome outcome = (Outcome) argument;
                future.set(outcome);
                return;
            case 28:
                // Supplies the App Check debug secret for one FirebaseApp. It is read from a
                // preferences file named after the app's persistence key, created as a random UUID
                // on first use, logged so it can be added to the allow list, and set as the task
                // result.
                TaskCompletionSource<String> secretSource = (TaskCompletionSource<String>) target;
                Context context  = ((FirebaseApp) argument).getApplicationContext();
                String appId = ((FirebaseApp) argument).getPersistenceKey();

                Checks.checkNotNull(context);
                Checks.checkNotEmpty(appId);
                SharedPreferences prefs =
                        context.getSharedPreferences(
                                "com.google.firebase.appcheck.debug.store." + appId, Context.MODE_PRIVATE);
                // The file name includes appId, so each app keeps its own secret, and the same app
                // gets the stored one back on later runs.
                String debugSecret = prefs.getString("com.google.firebase.appcheck.debug.DEBUG_SECRET", null);
                if (debugSecret == null) {
                    // There is no existing secret, generate a new and persist
                    debugSecret = UUID.randomUUID().toString();
                    // apply() writes asynchronously, so the result is set without waiting for the
                    // disk write.
                    prefs
                            .edit()
                            .putString("com.google.firebase.appcheck.debug.DEBUG_SECRET", debugSecret)
                            .apply();
                }
                Log.d(
                        "m4.a",
                        "Enter this debug secret into the allow list in the Firebase Console for your project: "
                                + debugSecret);

                secretSource.setResult(debugSecret);
                return;
            default:
                // Any kind not matched above, including values above 28 and negative ones, passes
                // the token to DefaultFirebaseAppCheck.b.
                DefaultFirebaseAppCheck checker = (DefaultFirebaseAppCheck) target;
                AppCheckToken seenToken = (AppCheckToken) argument;
                DefaultFirebaseAppCheck.b(checker, seenToken);
        }
    }
}
