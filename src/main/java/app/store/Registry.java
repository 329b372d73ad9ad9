package app.store;

/** A registry of handlers. */
public interface Registry {
}
