// Stand-in for Firestore's LoadBundleTask (not served): its progress listeners.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class LoadBundleTask {
    public final List<u_2> listeners = new ArrayList<>();

    /** Removes the listener. */
    public static void a(LoadBundleTask task, OnProgressListener listener) {
        synchronized (task) {
            task.listeners.removeIf(managed -> managed.b == listener);
        }
    }
}
