package app.docs;

/** The version (update time in microseconds) of a document as read; NONE for no document. */
public final class DocumentVersion {
    public static final DocumentVersion NONE = new DocumentVersion(0L);

    public final long micros;

    public DocumentVersion(long micros) {
        this.micros = micros;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentVersion && ((DocumentVersion) o).micros == micros;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(micros);
    }
}
