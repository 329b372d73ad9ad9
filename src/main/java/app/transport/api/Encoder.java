package app.transport.api;

/** The encoding of a payload, such as "proto" or "json". */
public final class Encoder {
}
