package app.transport.api;

/** Names the encoding of a payload, such as "proto" or "json". */
public final class Encoder {
    public final String name;

    public Encoder(String name) {
        this.name = name;
    }
}
