// Stand-in for Firestore's OnProgressListener (not served).
package com.google.firebase.firestore;

public interface OnProgressListener<T> {
    void onProgress(T progress);
}
