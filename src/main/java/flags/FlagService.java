package flags;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The analytics service: its log, and the events logged to it (app id, name, parameters). */
public final class FlagService {
    public final EventLog log;
    public final List<Object[]> events = new ArrayList<>();

    public FlagService(EventLog log) {
        this.log = log;
    }

    /** A component must be created before it is used. */
    public static void checkReady(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public synchronized void logEvent(String appId, String name, Bundle params) {
        events.add(new Object[] {appId, name, params});
    }
}
