package app.oblanex;

/**
 * One extraction session of the asset-delivery service and its last reported status.
 */
public final class ExtractorSession {
    public final int sessionId;
    public int status;

    public ExtractorSession(int sessionId, int status) {
        this.sessionId = sessionId;
        this.status = status;
    }
}
