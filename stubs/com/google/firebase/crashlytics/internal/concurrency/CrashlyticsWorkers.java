// Stand-in for Crashlytics' CrashlyticsWorkers (not served): b() checks that the caller is off the main thread.
package com.google.firebase.crashlytics.internal.concurrency;

import android.os.Looper;
import android.util.Log;

public final class CrashlyticsWorkers {
    public static void b() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d("FirebaseCrashlytics", "Must not be called on the main thread");
        }
    }
}
