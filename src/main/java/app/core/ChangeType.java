package app.core;

/** How a document changed within a target. */
public enum ChangeType {
    REMOVED, ADDED, MODIFIED, METADATA
}
