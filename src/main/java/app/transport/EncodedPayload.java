/*
 * Holds the payload's byte array exactly as passed in, without copying it.
 */
package app.transport;

import app.transport.api.Encoder;

/** An event's payload bytes. */
public final class EncodedPayload {
    public final byte[] bytes;

    public EncodedPayload(Encoder encoding, byte[] bytes) {
        this.bytes = bytes;
    }
}
