package app.futures;

/** A future completed from outside through set, setException or setFrom. */
public final class SettableValueFuture extends BaseFuture {
}
