package app.futures;

/** A future that is cancelled from the start. shared may hold one instance to hand out. */
public final class CancelledFuture extends BaseFuture {
    public static CancelledFuture shared;

    public CancelledFuture() {
        cancel(false);
    }
}
