// Stand-in for Firestore's LoadBundleTask.ManagedListener (obfuscated, not served): a progress
// listener.
package com.google.firebase.firestore;

public final class u_2 {
    public final OnProgressListener b;

    public u_2(OnProgressListener listener) {
        this.b = listener;
    }
}
