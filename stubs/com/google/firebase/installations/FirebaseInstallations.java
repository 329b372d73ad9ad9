// Stand-in for Firebase Installations (not served): the installation id, made locally.
package com.google.firebase.installations;

import java.util.UUID;

public class FirebaseInstallations {
    public volatile String fid;

    /** Returns the installation id, creating it the first time. */
    public static String a(FirebaseInstallations installations) {
        synchronized (installations) {
            if (installations.fid == null) {
                installations.fid = UUID.randomUUID().toString();
            }
            return installations.fid;
        }
    }

    /** Registers a new installation id. */
    public static void d(FirebaseInstallations installations) {
        synchronized (installations) {
            installations.fid = UUID.randomUUID().toString();
        }
    }
}
