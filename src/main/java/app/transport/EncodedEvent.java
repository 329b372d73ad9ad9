/*
 * Bundles an event for sending: the transport's name, its payload and a wall-clock time in
 * milliseconds, all final and set once by the constructor.
 */
package app.transport;

import java.util.Map;

/** One event ready to send: its transport, payload and time. */
public final class EncodedEvent {
    public final String transportName;
    public final EncodedPayload payload;
    public final long eventMillis;

    public EncodedEvent(String transportName, Integer code, EncodedPayload payload, long eventMillis, long uptimeMillis,
            Map<String, String> metadata, Object extras) {
        this.transportName = transportName;
        this.payload = payload;
        this.eventMillis = eventMillis;
    }
}
