package tasks;

import android.os.Bundle;

import app.dispatch3.MultiHandler;
import flags.EventClient;

/** A call posted to a worker and made there: logs an event to the analytics service. */
public final class DeferredCall implements Runnable {
    private final Object owner;
    private final Object first;
    private final Object second;
    private final Object third;

    public DeferredCall(Object owner, Object first, Object second, Object third, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        // Kind 9 (the only one posted): log the event (app id, name, parameters).
        EventClient client = (EventClient) ((MultiHandler) owner).value;
        client.service.logEvent((String) first, (String) second, (Bundle) third);
    }
}
