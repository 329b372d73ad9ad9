// Stand-in for Crashlytics' AnalyticsEventLogger (not served): logs one named analytics event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
