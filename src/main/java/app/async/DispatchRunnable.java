/*
 * Packs a payload and a kind code into one Runnable, so many small deferred actions can be posted
 * to executors, handlers and future listeners. run() casts the payload to the type its case
 * expects and acts on it. Most cases forward to a method of another class. The rest rethrow a
 * reported error wrapped, advance lifecycle or reporter state, persist a string deque to
 * SharedPreferences, or time out a messaging task. Case 25 starts a constraint-tracked delegate
 * worker, creating a DispatchRunnable of kind 26 and an ActionRunnable of kind 25 to stop
 * constraint listening and forward the delegate's result.
 */
package app.async;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.dispatch2.DispatchCallback;

import com.google.android.gms.internal.ads.mu0;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.h0_2;
import com.ironsource.Ge;
import com.ironsource.He;
import com.ironsource.R8;
import com.ironsource.R9;
import com.ironsource.W2;
import com.ironsource.af;
import com.ironsource.gc;
import com.ironsource.hg;
import com.ironsource.mediationsdk.adquality.AdQualityBridge;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.vb;
import com.ironsource.ye;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ads.core.domain.InternalLoadListener;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;

import concurrent.ForegroundFuture;
import concurrent.ImmediateFuture;

import app.oblanex.CallbackAdapter;

import coroutines.BackgroundDispatcher;
import coroutines.CancellableJob;

import deferred.DeferredTask;
import deferred.PendingCheck;

import delayed.DelayedTask;

import dispatch.TaskDispatcher;

import appcheck.remote.AppCheckTokenExchanger;

import executors.WorkTaskExecutor;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import app.model.WorkSpec;
import model.WorkSpecQueries;
import model.WorkSpecQueriesImpl;

import runtime.WorkRuntime;

import app.refresh.TokenRefresher;

import tracking.ConstraintListening;

import util.InlineExecutor;

import work.FailureResult;
import app.work.WorkLogger;
import work.RetryResult;
import work.WorkerBase;

import workers.TrackerTags;

/**
 * Runnable that performs one of several small actions on its payload, selected by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Fixed at construction and used to pick the case in run(). The constructor takes the payload
     * first and kind second.
     */
    public final int kind;
    public final Object payload;

    public DispatchRunnable(Object value, int kind) {
        this.kind = kind;
        this.payload = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // This case always throws, so the error surfaces on the thread running the
                // runnable. An OutOfMemoryError is replaced by a new one carrying an explanatory
                // message with the original as its cause, and any other Throwable is wrapped in a
                // RuntimeException.
                Throwable itsException = (Throwable) payload;
                if (itsException instanceof OutOfMemoryError) {
                    OutOfMemoryError oomWithHelpfulMessage =
                            new OutOfMemoryError(
                                    "Firestore (26.4.1) ran out of memory. "
                                            + "Check your queries to make sure they are not loading an excessive amount of "
                                            + "data.");
                    // initCause is needed because OutOfMemoryError has no constructor that takes a
                    // cause.
                    oomWithHelpfulMessage.initCause(itsException);
                    throw oomWithHelpfulMessage;
                } else {
                    throw new RuntimeException(
                            "Internal error in Cloud Firestore (26.4.1).",
                            itsException);
                }
            case 1: {
                DelayedTask delayedTask = (DelayedTask) payload;
                ((AsyncQueue) delayedTask.executorService).d();
                // d() on the queue always runs first. The flush only happens while pendingFlush is
                // set, and then the idle check is cancelled before postWriteRunnable runs.
                if (delayedTask.pendingFlush != null) {
                    delayedTask.cancelIdleCheck();
                    delayedTask.postWriteRunnable.run();
                }
                return;
            }
            case 2: {
                ((ComponentActivity) payload).invalidateMenu();
                return;
            }
            case 3: {
                androidx.activity.j_2 fullyDrawnReporter = (androidx.activity.j_2) payload;
                Runnable callback = fullyDrawnReporter.b;
                if (callback != null) {
                    callback.run();
                    // Clearing b after the run makes later executions no-ops, so a stored callback
                    // fires at most once.
                    fullyDrawnReporter.b = null;
                }
                return;
            }
            case 4: {
                androidx.lifecycle.c0_2 lifecycleEventDispatcher = (androidx.lifecycle.c0_2) payload;
                androidx.lifecycle.u_2 registry = lifecycleEventDispatcher.f;
                // ON_PAUSE is dispatched only when field b is zero. ON_STOP follows only when
                // field a is also zero and c marks that pause was dispatched, so in one run stop
                // never comes before pause.
                if (lifecycleEventDispatcher.b == 0) {
                    lifecycleEventDispatcher.c = true;
                    registry.e(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleEventDispatcher.a == 0 && lifecycleEventDispatcher.c) {
                    registry.e(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleEventDispatcher.d = true;
                }
                return;
            }
            case 5: {
                com.google.firebase.messaging.y_2 channel = (com.google.firebase.messaging.y_2) payload;
                TaskDispatcher dispatcher = (TaskDispatcher) channel.e;
                // The work is posted to the TaskDispatcher held in e as a DispatchCallback of kind
                // 1, so it runs there rather than on the current thread.
                DispatchCallback action = new DispatchCallback(channel, 1);
                dispatcher.submit(action);
                return;
            }
            case 6: {
                AppCheckTokenExchanger queue = (AppCheckTokenExchanger) payload;
                // The whole read and write holds the deque's monitor, so other code that
                // synchronizes on the same deque cannot change it during the iteration.
                synchronized (queue.projectId) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.context).edit();
                    String key = (String) queue.apiKey;
                    // Every item is followed by the separator, so items x and y with separator ;
                    // give x;y; with a trailing separator, and an empty deque stores an empty
                    // string.
                    StringBuilder storageValue = new StringBuilder();
                    Iterator items = ((ArrayDeque) queue.projectId).iterator();
                    String separator = (String) queue.applicationId;
                    while (items.hasNext()) {
                        String item = (String) items.next();
                        storageValue.append(item);
                        storageValue.append(separator);
                    }
                    // The joined string replaces any previous value under the key held in apiKey
                    // and is written asynchronously by apply().
                    editor.putString(key, storageValue.toString()).apply();
                }
                return;
            }
            case 7: {
                h0_2 service = (h0_2) payload;
                Intent intent = service.a;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intent.getAction() + " finishing.");
                // trySetResult leaves a task that is already complete unchanged, so a service that
                // finished in time keeps its own result.
                service.b.trySetResult(null);
                return;
            }
            case 8: {
                Ge listener = (Ge) payload;
                // Cases 8 to 24 only cast the payload and pass it to a method of another class, so
                // their behaviour lives in those classes.
                Ge.n(listener);
                return;
            }
            case 9: {
                ye adapter = (ye) payload;
                He.h(adapter);
                return;
            }
            case 10: {
                IronSourceError error = (IronSourceError) payload;
                He.i(error);
                return;
            }
            case 11: {
                af ad = (af) payload;
                He.k(ad);
                return;
            }
            case 12: {
                InitListener listener = (InitListener) payload;
                R9.d(listener);
                return;
            }
            case 13: {
                View adView = (View) payload;
                W2.a.b(adView);
                return;
            }
            case 14: {
                gc adUnitEventsListener = (gc) payload;
                gc.Q(adUnitEventsListener);
                return;
            }
            case 15: {
                hg before = (hg) payload;
                hg.f(before);
                return;
            }
            case 16: {
                R8 event = (R8) payload;
                hg.g(event);
                return;
            }
            case 17: {
                hg.b totalSkipCallback = (hg.b) payload;
                hg.b.b(totalSkipCallback);
                return;
            }
            case 18: {
                AdQualityBridge bridge = (AdQualityBridge) payload;
                AdQualityBridge.a(bridge);
                return;
            }
            case 19: {
                com.ironsource.sdk.controller.v_2 controller = (com.ironsource.sdk.controller.v_2) payload;
                com.ironsource.sdk.controller.v_2.c(controller);
                return;
            }
            case 20: {
                Class adapterClass = (Class) payload;
                vb.g(adapterClass);
                return;
            }
            case 21: {
                InternalLoadListener listenerWrapper = (InternalLoadListener) payload;
                UnityAdsImplementation.a(listenerWrapper);
                return;
            }
            case 22: {
                InitializationListener listener = (InitializationListener) payload;
                SdkProperties.e(listener);
                return;
            }
            case 23: {
                FirebaseInstallations installations = (FirebaseInstallations) payload;
                FirebaseInstallations.d(installations);
                return;
            }
            case 24: {
                LevelPlayNativeAd callback = (LevelPlayNativeAd) payload;
                LevelPlayNativeAd.c(callback);
                return;
            }
            case 25: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) payload;
                // When d already holds an ImmediateFuture value, none of the delegate setup below
                // runs.
                if (worker.d.value instanceof ImmediateFuture) {
                    return;
                }
                String className = worker.getInputData().getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                WorkLogger logger2 = WorkLogger.get();
                logger2.getClass();
                // A null or empty class name leaves nothing to delegate to, so the work fails
                // outright instead of retrying.
                if (className == null || className.length() == 0) {
                    logger2.error(TrackerTags.TAG, "No worker to delegate to.");
                    ForegroundFuture result = worker.d;
                    result.getClass();
                    result.set(new FailureResult());
                    return;
                }
                // The delegate is built by the worker factory from the stored class name with
                // field a passed through, and a null result also fails the work.
                worker.e = worker.getWorkerFactory().createWorker(worker.getApplicationContext(), className, worker.a);
                if (worker.e == null) {
                    logger2.debug(TrackerTags.TAG, "No worker to delegate to.");
                    ForegroundFuture result = worker.d;
                    result.getClass();
                    result.set(new FailureResult());
                    return;
                }
                WorkRuntime runtime = WorkRuntime.getInstance(worker.getApplicationContext());
                WorkSpecQueries dao = runtime.database.workSpecDao();
                UUID uuid = worker.getId();
                uuid.getClass();
                WorkSpecQueriesImpl daoImpl = (WorkSpecQueriesImpl) dao;
                String uuid2 = uuid.toString();
                uuid2.getClass();
                // The spec is looked up by the worker's UUID as a string. Without a stored spec
                // the constraints cannot be checked, so the work fails.
                WorkSpec spec = daoImpl.getWorkSpec(uuid2);
                if (spec == null) {
                    ForegroundFuture result = worker.d;
                    result.getClass();
                    String str = TrackerTags.TAG;
                    result.set(new FailureResult());
                    return;
                }
                CallbackAdapter tracker = new CallbackAdapter(Objects.requireNonNull(runtime.trackers));
                WorkTaskExecutor workManagerTaskExecutor = runtime.taskExecutor;
                BackgroundDispatcher backgroundExecutor = workManagerTaskExecutor.dispatcher;
                backgroundExecutor.getClass();
                // Constraint listening starts before the check below. The listener added to d, a
                // DispatchRunnable of kind 26 run inline, cancels that listening job once d
                // completes with any result.
                CancellableJob constraintJob = ConstraintListening.listen(tracker, spec, backgroundExecutor, worker);
                worker.d.addListener(new DispatchRunnable(constraintJob, 26), new InlineExecutor(1));
                // If every constraint is met now, the delegate starts and its future goes to
                // ActionRunnable kind 25 on the background executor. That runnable forwards it to
                // d, or requests a retry if flag c is set. Otherwise a retry is requested at once.
                if (tracker.areAllConstraintsMet(spec)){
                    logger2.debug(TrackerTags.TAG, "Constraints met for delegate ".concat(className));
                    try {
                        WorkerBase delegate = worker.e;
                        delegate.getClass();
                        ListenableFuture backgroundWork = delegate.startWork();
                        backgroundWork.getClass();
                        backgroundWork.addListener(new ActionRunnable(25, worker, backgroundWork), worker.getBackgroundExecutor());
                    } catch (Throwable th) {
                        String str = TrackerTags.TAG;
                        String message = "Delegated worker " + className + " threw exception in startWork.";
                        // 3 is Log.DEBUG, so the stack trace is logged only at debug level or a
                        // more verbose one.
                        if (logger2.loggingLevel <= 3) {
                            Log.d(str, message, th);
                        }
                        // Under lock b, shared with ActionRunnable kind 25, flag c decides between
                        // retry and failure for a delegate whose startWork threw.
                        synchronized (worker.b) {
                            if (worker.c) {
                                logger2.debug(str, "Constraints were unmet, Retrying.");
                                ForegroundFuture result = worker.d;
                                result.getClass();
                                result.set(new RetryResult());
                                return;
                            } else {
                                ForegroundFuture result = worker.d;
                                result.getClass();
                                result.set(new FailureResult());
                                return;
                            }
                        }
                    }
                    return;
                }
                logger2.debug(TrackerTags.TAG, "Constraints not met for delegate " + className + ". Requesting retry.");
                ForegroundFuture result = worker.d;
                result.getClass();
                result.set(new RetryResult());
                return;
            }
            case 26: {
                CancellableJob job = (CancellableJob) payload;
                // This is the cleanup registered in case 25; cancel is called with a null cause.
                job.cancel(null);
                return;
            }
            case 27: {
                TokenRefresher refresher = (TokenRefresher) payload;
                DispatchCallback listener = new DispatchCallback(refresher, 21);
                // Asks the provider for a fresh token and attaches only a failure listener, a
                // DispatchCallback of kind 21 run on the refresher's executor, so success needs no
                // action here.
                refresher.appCheck.fetchTokenFromProvider().addOnFailureListener(refresher.executor, listener);
                return;
            }
            case 28: {
                PendingCheck check = (PendingCheck) payload;
                com.google.firebase.crashlytics.c_2 controller = check.target;
                if (controller != null) {
                    mu0 currentTask = (mu0) controller.b;
                    // h() runs only when a target is present and its current task has neither flag
                    // c nor flag b set.
                    if (!currentTask.c && !currentTask.b) {
                        controller.h();
                    }
                }
                // scheduledTask is cleared on every path, including when target is null.
                check.scheduledTask = null;
                return;
            }
            default:
                DeferredTask task = (DeferredTask) payload;
                // Any kind not listed, including values above 28 and negative ones, runs the
                // payload as a DeferredTask.
                task.execute();
        }
    }
}
