package app.transport.api;

import priorities.SendPriority;

/** An event to send: its payload, priority and extras. */
public final class TransportRequest {
    public final Object payload;
    public final SendPriority priority;
    public final Extras extras;

    public TransportRequest(Object payload, SendPriority priority, Extras extras) {
        this.payload = payload;
        this.priority = priority;
        this.extras = extras;
    }
}
