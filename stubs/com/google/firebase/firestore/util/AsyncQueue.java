// Stand-in for Firestore's AsyncQueue (not served): runs tasks on its one worker thread
// (app.async.AsyncQueueHost); panic() stops it and rethrows the failure on the main thread.
package com.google.firebase.firestore.util;

import android.os.Handler;
import android.os.Looper;

import app.async.AsyncQueueHost;
import app.async.DispatchRunnable;
import app.async.FirestoreErrors;

public class AsyncQueue {
    public final AsyncQueueHost a;

    public AsyncQueue() {
        a = new AsyncQueueHost(this);
    }

    /** Enqueues the task on the worker thread. */
    public void a(Runnable task) {
        a.execute(task);
    }

    /** Asserts that the caller runs on the worker thread. */
    public void d() {
        Thread current = Thread.currentThread();
        FirestoreErrors.hardAssert("We are running on the wrong thread. Expected to be on the AsyncQueue thread %s but was %s",
                new Object[] {a.thread.getName(), current.getName()}, current == a.thread);
    }

    public void panic(Throwable t) {
        a.executor.shutdownNow();
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(t, 0));
    }
}
