package app.overlays;

/** Runs a task as one named transaction of the local store. */
public interface OverlayBuilder {
    void post(Runnable task, String name);
}
