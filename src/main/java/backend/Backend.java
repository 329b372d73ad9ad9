package backend;

/** A transport backend events are sent to. */
public interface Backend {
}
