// Stand-in for Firebase App Check's entry point (Firebase's component runtime for it is not
// served): one App Check instance per app.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class FirebaseAppCheck {
    private static final Map<FirebaseApp, DefaultFirebaseAppCheck> INSTANCES = new IdentityHashMap<>();

    public static synchronized FirebaseAppCheck getInstance(FirebaseApp app) {
        DefaultFirebaseAppCheck appCheck = INSTANCES.get(app);
        if (appCheck == null) {
            appCheck = new DefaultFirebaseAppCheck(app);
            INSTANCES.put(app, appCheck);
        }
        return appCheck;
    }
}
