package app.transport.api;

/** Turns an event's payload object into its bytes. */
public interface PayloadTransformer {
    Object apply(Object payload);
}
