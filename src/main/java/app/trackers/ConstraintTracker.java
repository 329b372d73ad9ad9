package app.trackers;

/** Reads the current state of one device condition, such as charging or network. */
public interface ConstraintTracker {
    Object readState();
}
