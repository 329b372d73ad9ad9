package app.store;

/** A local cache. */
public interface Cache {
}
