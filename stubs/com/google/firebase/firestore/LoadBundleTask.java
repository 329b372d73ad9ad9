// Stand-in for Firestore's LoadBundleTask (not served): progress listeners, each told on its own
// executor (through ActionRunnable kind 13).
package com.google.firebase.firestore;

import app.async.ActionRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class LoadBundleTask {
    public final List<u_2> listeners = new ArrayList<>();

    public synchronized void addOnProgressListener(Executor executor, OnProgressListener listener) {
        listeners.add(new u_2(executor, listener));
    }

    /** Removes the listener (the activity-scope callback of addOnProgressListener). */
    public static void a(LoadBundleTask task, OnProgressListener listener) {
        synchronized (task) {
            task.listeners.removeIf(managed -> managed.b == listener);
        }
    }

    public synchronized void updateProgress(LoadBundleTaskProgress progress) {
        for (u_2 managed : listeners) {
            managed.a.execute(new ActionRunnable(13, managed, progress));
        }
    }
}
