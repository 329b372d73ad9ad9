// Stand-in for Firestore's LoadBundleTaskProgress (not served).
package com.google.firebase.firestore;

public final class LoadBundleTaskProgress {
}
