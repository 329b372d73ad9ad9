package app.transport;

import app.transport.api.Encoder;

/** An event's payload bytes and the encoding they are in. */
public final class EncodedPayload {
    public final Encoder encoding;
    public final byte[] bytes;

    public EncodedPayload(Encoder encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
