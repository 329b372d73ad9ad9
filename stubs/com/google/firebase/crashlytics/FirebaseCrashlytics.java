// Stand-in for Crashlytics' entry point (not served): keeps the app and executors it was
// initialized with.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.ExecutorService;

public class FirebaseCrashlytics {
    public final FirebaseApp app;
    public final ExecutorService[] executors;

    private FirebaseCrashlytics(FirebaseApp app, FirebaseInstallationsApi installations, Provider nativeComponent,
                                Provider analytics, Provider remoteConfig, ExecutorService[] executors) {
        this.app = app;
        this.executors = executors;
    }

    /**
     * This stub ignores the installations, native component, analytics and remote config arguments
     * and starts no crash reporting, unlike the library's init.
     */
    public static FirebaseCrashlytics init(FirebaseApp app, FirebaseInstallationsApi installations, Provider nativeComponent,
                                           Provider analytics, Provider remoteConfig, ExecutorService background,
                                           ExecutorService blocking, ExecutorService lightweight) {
        return new FirebaseCrashlytics(app, installations, nativeComponent, analytics, remoteConfig,
                new ExecutorService[] {background, blocking, lightweight});
    }
}
