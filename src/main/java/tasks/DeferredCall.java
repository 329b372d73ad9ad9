package tasks;

import android.os.Bundle;

import app.dispatch3.MultiHandler;
import flags.EventClient;

/** A call posted to a worker and made there: logs an event to the analytics service. */
public final class DeferredCall implements Runnable {
    private final Object owner;
    private final String appId;
    private final String eventName;
    private final Bundle params;

    public DeferredCall(Object owner, String appId, String eventName, Bundle params, int kind) {
        this.owner = owner;
        this.appId = appId;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        // Kind 9 (the only one posted): log the event.
        EventClient client = (EventClient) ((MultiHandler) owner).value;
        client.service.logEvent(appId, eventName, params);
    }
}
