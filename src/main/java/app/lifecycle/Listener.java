package app.lifecycle;

/** Marks a class that listens for results. */
public interface Listener {
}
