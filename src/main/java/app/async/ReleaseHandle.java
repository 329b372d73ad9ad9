package app.async;

/** What a task holds while it runs and gives back when it ends. */
public interface ReleaseHandle {
}
