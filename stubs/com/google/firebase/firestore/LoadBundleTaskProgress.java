// Stand-in for Firestore's LoadBundleTaskProgress (not served): documents loaded of the total.
package com.google.firebase.firestore;

public final class LoadBundleTaskProgress {
    public final int documentsLoaded;
    public final int totalDocuments;

    public LoadBundleTaskProgress(int documentsLoaded, int totalDocuments) {
        this.documentsLoaded = documentsLoaded;
        this.totalDocuments = totalDocuments;
    }
}
