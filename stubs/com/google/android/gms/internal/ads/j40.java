// Stand-in for the transport's EventInternal builder (obfuscated under ads, not served): a the
// transport name, b the code, c the payload, d/e the event and uptime millis, f the metadata, g the
// extras; c() checks the required ones and builds the event.
package com.google.android.gms.internal.ads;

import app.transport.EncodedEvent;
import app.transport.EncodedPayload;

import java.util.Map;

public final class j40 {
    public String a;
    public Integer b;
    public EncodedPayload c;
    public Long d;
    public Long e;
    public Map<String, String> f;
    public Object g;

    public EncodedEvent c() {
        String missing = (a == null ? " transportName" : "") + (c == null ? " encodedPayload" : "")
                + (d == null ? " eventMillis" : "") + (e == null ? " uptimeMillis" : "") + (f == null ? " autoMetadata" : "");
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new EncodedEvent(a, b, c, d, e, f, g);
    }
}
