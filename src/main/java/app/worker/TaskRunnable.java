/*
 * Runs one of fourteen jobs chosen by a fixed type code, so a single Runnable class carries work
 * for a sequential executor worker, worker wrappers, work scheduling, token refresh, pack state
 * listeners and extraction sessions. Each constructor fixes type, target and argument hold the
 * objects for that job, and run() casts them per case, so a mismatched pair only fails with
 * ClassCastException when run. Any code outside 0 to 13 dispatches a ResultCallback. For type 13,
 * argument also holds the runnable being executed, which toString reports.
 */
package app.worker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Worker;

import com.google.android.gms.internal.ads.b5_2;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.bs;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.p_2;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.zzat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import app.oblanex.AssetPackManager;
import app.oblanex.AssetPackStateNotifier;
import app.oblanex.CallbackAdapter;
import app.oblanex.ChunkDownloadTask;
import app.oblanex.ChunkRequest;
import app.oblanex.ExtractorSession;
import app.oblanex.ExtractorSessionStore;
import app.oblanex.IntentHandler;
import app.oblanex.PackRequest;
import app.oblanex.PackTransferTask;
import app.oblanex.SessionCheck;

import app.model.WorkSpec;
import app.work.WorkLogger;

import com.unity3d.player.d_2;

import concurrent.ForegroundFuture;
import concurrent.ImmediateFuture;

import app.results.ResultHolder;

import common.Checks;

import app.auth.TokenRefresher;
import app.auth.ResultRelay;

import app.execution.WorkerWrapper;

import app.scheduling.WorkScheduler;
import app.concurrent.SequentialExecutor;

import app.dispatch.ResultCallback;
import app.dispatch.ResultDispatcher;

public final class TaskRunnable implements Runnable {

    /**
     * Chooses the branch in both run() and toString, and is fixed at construction.
     */
    public final int type;

    public Object target;

    /**
     * For type 13 this is the task currently running, or null between tasks.
     */
    public Object argument;

    /**
     * Builds the drain worker (type 13) for the given executor.
     */
    public TaskRunnable(SequentialExecutor executor) {
        this.type = 13;
        this.target = executor;
    }

    /**
     * Runs queued tasks one at a time until the queue is empty. On the first pass under the queue
     * lock, a worker that finds the state already at 4 (RUNNING) exits without running anything,
     * so only one drain runs per executor. Tasks run outside the lock so new ones can be queued
     * meanwhile. An empty poll sets the state to 1 (IDLE) while still holding the lock, so a task
     * queued afterwards sees the idle state.
     */
    public void drainQueue() {
        boolean interruptedDrainingQueue = false;
        boolean iterationFoundRunningRunnable = false;
        try {
            while (true) {
                synchronized (((SequentialExecutor) target).queue) {
                    if (!iterationFoundRunningRunnable) {
                        if (((SequentialExecutor) target).workerRunningState != 4) {
                            ((SequentialExecutor) target).workerRunCount++;
                            ((SequentialExecutor) target).workerRunningState = 4;
                            iterationFoundRunningRunnable = true;
                        } else {
                            break;
                        }
                    }
                    argument = ((SequentialExecutor) target).queue.poll();
                    if (argument == null) {
                        ((SequentialExecutor) target).workerRunningState = 1;
                        break;
                    }
                }
                // Clears the interrupt flag before each task so an interrupt from one task does
                // not leak into the next. The flag is remembered and restored in the outer
                // finally.
                interruptedDrainingQueue |= Thread.interrupted();
                try {
                    ((Runnable) argument).run();
                } catch (RuntimeException e) {
                    SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + argument, e);
                } finally {
                    // Cleared so toString stops reporting a finished task as running.
                    argument = null;
                }
            }
        } finally {
            if (interruptedDrainingQueue) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Refresh job (type 8). appName goes through Checks.checkNotEmpty before being stored.
     */
    public TaskRunnable(TokenRefresher refresher, String appName) {
        this.type = 8;
        target = refresher;
        Checks.checkNotEmpty(appName);
        argument = appName;
    }

    public TaskRunnable(final int type, final Object target, final Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Takes argument before target, the reverse of the three-argument form, so callers must match
     * the order that run() expects for their type.
     */
    public TaskRunnable(final int type, final Object argument, final Object target, boolean flag) {
        this.type = type;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 13:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    // An Error escaping the drain resets the state to IDLE before rethrowing, so
                    // the executor is not left marked RUNNING with no worker.
                    synchronized (((SequentialExecutor) target).queue) {
                        ((SequentialExecutor) target).workerRunningState = 1;
                    }
                    throw e;
                }
            case 12: {
                WorkLogger logger = WorkLogger.get();
                String tag = WorkScheduler.TAG;
                WorkSpec workSpec = (WorkSpec) this.argument;
                logger.debug(tag, "Scheduling work " + workSpec.id);
                ((WorkScheduler) this.target).scheduler.schedule(workSpec);
                return;
            }
            case 11: {
                String workDescription = (String) this.argument;
                WorkerWrapper wrapper = (WorkerWrapper) this.target;
                WorkSpec workSpec = wrapper.workSpec;
                try {
                    // Blocks until the worker's result future completes.
                    ResultPayload result = (ResultPayload) ((WorkerWrapper) this.target).resultFuture.get();
                    // A null result is logged as a failure and leaves wrapper.result unchanged.
                    if (result == null) {
                        WorkLogger.get().error(WorkerWrapper.TAG, workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                    } else {
                        WorkLogger.get().debug(WorkerWrapper.TAG, workSpec.workerClassName + " returned a " + result + ".");
                        wrapper.result = result;
                    }
                } catch (InterruptedException e) {
                    WorkLogger.get()
                            .error(WorkerWrapper.TAG, workDescription + " failed because it threw an exception/error", e);
                } catch (CancellationException e) {
                    WorkLogger logger = WorkLogger.get();
                    // Cancellation is only reported at info level or finer
                    if (logger.loggingLevel <= Log.INFO) {
                        Log.i(WorkerWrapper.TAG, workDescription + " was cancelled", e);
                    }
                } catch (ExecutionException e) {
                    WorkLogger.get()
                            .error(WorkerWrapper.TAG, workDescription + " failed because it threw an exception/error", e);
                } finally {
                    // onWorkFinished runs on every path, including failures and cancellation.
                    wrapper.onWorkFinished();
                }
                return;
            }
            case 10:
                // Starting is skipped when the result future's value is already an
                // ImmediateFuture.
                if (!(((WorkerWrapper) this.target).resultFuture.value instanceof ImmediateFuture)) {
                    try {
                        ((ListenableFuture<Boolean>) this.argument).get();
                        WorkLogger.get().debug(WorkerWrapper.TAG, "Starting work for " + ((WorkerWrapper) this.target).workSpec.workerClassName);
                        WorkerWrapper wrapper = (WorkerWrapper) this.target;
                        // The worker's own future is chained into resultFuture, so the result
                        // reaches case 11 through it.
                        wrapper.resultFuture.setFuture(wrapper.worker.startWork());
                    } catch (Throwable th) {
                        ((WorkerWrapper) this.target).resultFuture.setException(th);
                    }
                    return;
                }
                return;
            case 9:
                ResultRelay.relay((ResultRelay) this.argument, (ResultHolder) this.target);
                return;
            case 8: {
                // The app is looked up by the name that the type 8 constructor stored.
                FirebaseApp app = FirebaseApp.getInstance((String) argument);
                zzat user = p_2.b(app).j;
                FirebaseAuth auth = null;
                if (user == null) {
                    auth = FirebaseAuth.getInstance(app);
                } else {
                    auth = FirebaseAuth.zza(app, user);
                }
                // Forces a refresh only when auth.zzi() returns true. getAccessToken(true) asks
                // for a new token rather than a cached one.
                if (auth.zzi()) {
                    Task<GetTokenResult> task = auth.getAccessToken(true);
                    TokenRefresher.logger.e("Token refreshing started");
                    // Only failure is handled, through CallbackAdapter mode 3 on the refresher.
                    task.addOnFailureListener(new CallbackAdapter(target, 3));
                }
                return;
            }
            case 7: {
                ChunkDownloadTask downloadTask = (ChunkDownloadTask) argument;
                ChunkRequest request = (ChunkRequest) target;
                downloadTask.fileStore.update(request.sessionId, request.version, request.packName);
                return;
            }
            case 6: {
                PackTransferTask transferTask = (PackTransferTask) argument;
                PackRequest request = (PackRequest) target;
                transferTask.fileStore.update(request.sessionId, request.version, request.packName);
                return;
            }
            case 5: {
                IntentHandler handler = (IntentHandler) this.argument;
                Intent intent = (Intent) this.target;
                handler.delegate.handle(intent);
                return;
            }
            case 4: {
                ExtractorSessionStore store = (ExtractorSessionStore) argument;
                int sessionId = ((ExtractorSession) this.target).sessionId;
                // getClass() throws NullPointerException if the store is null, before anything
                // runs under its lock.
                store.getClass();
                // The session work runs under the store's session lock.
                store.runLocked(new b5_2(store, sessionId, 14));
                return;
            }
            case 3: {
                AssetPackStateNotifier notifier = (AssetPackStateNotifier) this.argument;
                bs state = (bs) this.target;
                synchronized (notifier) {
                    // Listeners are copied before iterating, so a listener that adds or removes
                    // listeners on this thread during its callback does not cause
                    // ConcurrentModificationException. Callbacks still run while the notifier's
                    // monitor is held.
                    Iterator iterator = (new HashSet<>(notifier.listeners)).iterator();

                    while (iterator.hasNext()) {
                        d_2 listener = (d_2) iterator.next();
                        listener.onStateUpdate(state);
                    }
                    return;
                }
            }
            case 2: {
                AssetPackManager manager = (AssetPackManager) this.argument;
                Bundle bundle = (Bundle) this.target;
                ExtractorSessionStore store = manager.sessionStore;
                store.getClass();
                // The check runs under the store's lock, but extraction starts after the lock is
                // released. A null result here would throw on unboxing.
                if ((Boolean) store.runLocked(new SessionCheck(store, bundle, 0))) {
                    manager.pendingExtraction.start();
                }
                return;
            }
            case 1: {
                AssetPackManager manager = (AssetPackManager) this.argument;
                bs state = (bs) this.target;
                synchronized (manager) {
                    // The same copy-then-notify pattern as case 3, synchronized on the manager.
                    Iterator iterator = (new HashSet<>(manager.listeners)).iterator();

                    while (iterator.hasNext()) {
                        d_2 listener = (d_2) iterator.next();
                        listener.onStateUpdate(state);
                    }
                    return;
                }
            }
            case 0: {
                ForegroundFuture fut = (ForegroundFuture) this.argument;
                try {
                    // Any throwable from getForegroundInfo fails the future instead of escaping
                    // run().
                    fut.set(((Worker) this.target).getForegroundInfo());
                } catch (Throwable throwable) {
                    fut.setException(throwable);
                }
                return;
            }
            default:
                ((ResultDispatcher) this.target).dispatch((ResultCallback) this.argument);
                return;
        }
    }

    /**
     * Relay job (type 9). target and argument start null and must be assigned before run().
     */
    public TaskRunnable() {
        this.type = 9;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 13:
                Runnable currentlyRunning = (Runnable) this.argument;
                String result;
                if (currentlyRunning != null) {
                    result = "SequentialExecutorWorker{running=" + currentlyRunning + "}";
                } else {
                    StringBuilder builder = new StringBuilder("SequentialExecutorWorker");
                    builder.append("{");

                    int state = ((SequentialExecutor) this.target).workerRunningState;
                    // Codes 1 to 4 map to IDLE, QUEUING, QUEUED and RUNNING. Code 0 gives a null
                    // reference and other codes give the text "null", so both print as "null". For
                    // example, state 1 gives "SequentialExecutorWorker{state=IDLE}".
                    String stateName = state != 0 ? state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE" : null;
                    builder.append("state=").append(stateName);

                    builder.append("}");
                    result = builder.toString();
                }
                return result;
            default:
                return super.toString();
        }
    }
}
