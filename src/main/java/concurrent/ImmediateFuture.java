package concurrent;

/**
 * The value a ForegroundFuture holds once it is cancelled; "is cancelled" checks test for it.
 */
public final class ImmediateFuture {
}
