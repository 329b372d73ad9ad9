package app.transport.api;

/** Extra bytes sent along with an event. */
public final class Extras {
    public final byte[] value;

    public Extras(byte[] value) {
        this.value = value;
    }
}
