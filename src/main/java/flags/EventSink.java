package flags;

import android.os.Bundle;

/** Takes an app's analytics events. */
public interface EventSink {
    void logEvent(String appId, Bundle bundle, String eventName);
}
