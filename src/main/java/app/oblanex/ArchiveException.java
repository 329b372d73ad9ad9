package app.oblanex;

/**
 * An extraction or slice archive failure, with the session it concerns (0 when none).
 */
public final class ArchiveException extends RuntimeException {
    public final int sessionId;

    public ArchiveException(String message) {
        this(message, 0);
    }

    public ArchiveException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }
}
