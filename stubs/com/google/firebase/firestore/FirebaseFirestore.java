// Stand-in for Firestore's FirebaseFirestore (not served): a local document cache that can be cleared.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    public final Map<String, Object> localDocuments = new HashMap<>();

    /** Clears the local persistence and completes the task. */
    public static void a(FirebaseFirestore firestore, TaskCompletionSource completer) {
        synchronized (firestore.localDocuments) {
            firestore.localDocuments.clear();
        }
        completer.setResult(null);
    }
}
