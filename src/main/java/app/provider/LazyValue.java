package app.provider;

/** A value made on first request. */
public interface LazyValue {
    Object get();
}
