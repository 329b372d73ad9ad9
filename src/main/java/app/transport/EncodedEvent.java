package app.transport;

import java.util.Map;

/** One event ready to send: its transport, code, payload, times and metadata. */
public final class EncodedEvent {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;
    public final Object extras;

    public EncodedEvent(String transportName, Integer code, EncodedPayload payload, long eventMillis, long uptimeMillis,
            Map<String, String> metadata, Object extras) {
        this.transportName = transportName;
        this.code = code;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.metadata = metadata;
        this.extras = extras;
    }
}
