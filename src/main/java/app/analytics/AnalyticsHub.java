package app.analytics;

import android.os.Bundle;

/** Logs analytics events under an origin, such as "clx" for Crashlytics. */
public interface AnalyticsHub {
    void logEvent(String origin, String name, Bundle params);
}
