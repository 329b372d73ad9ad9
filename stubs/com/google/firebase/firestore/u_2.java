// Stand-in for Firestore's LoadBundleTask.ManagedListener (obfuscated, not served): a progress
// listener with the executor it runs on.
package com.google.firebase.firestore;

import java.util.concurrent.Executor;

public final class u_2 {
    public final Executor a;
    public final OnProgressListener b;

    public u_2(Executor executor, OnProgressListener listener) {
        this.a = executor;
        this.b = listener;
    }
}
