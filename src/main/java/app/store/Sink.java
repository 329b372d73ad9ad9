package app.store;

/** Where produced data is written. */
public interface Sink {
}
