// Stand-in for Firebase Installations' API interface (not served on Maven Central).
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {

    /** The installation's auth token; forceRefresh asks for a fresh one. */
    com.google.android.gms.tasks.Task getToken(boolean forceRefresh);
}
