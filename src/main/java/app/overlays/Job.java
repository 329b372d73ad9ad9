package app.overlays;

/** A job to run once, such as the overlay migration. */
public interface Job {
    void run();
}
