package app.oblanex;

/** A PackRequest for one downloaded chunk. */
public final class ChunkRequest extends PackRequest {
    public ChunkRequest(int sessionId, long version, String packName) {
        super(sessionId, version, packName);
    }
}
