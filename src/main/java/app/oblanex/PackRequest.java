package app.oblanex;

/** A session's request for one version of one pack. */
public class PackRequest {
    public final int sessionId;
    public final long version;
    public final String packName;

    public PackRequest(int sessionId, long version, String packName) {
        this.sessionId = sessionId;
        this.version = version;
        this.packName = packName;
    }
}
