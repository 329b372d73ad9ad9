/*
 * Records one read document: its key, its version, and two flags that tell a found document from a
 * missing one; with neither flag set, its state is unknown.
 */
package app.docs;

import com.google.firebase.firestore.model.DocumentKey;

/** A document as read: found (with its version), missing, or of unknown state. */
public final class DocumentRecord {
    public final DocumentKey key;
    public final DocumentVersion version;
    private final boolean found;
    private final boolean missing;

    public DocumentRecord(DocumentKey key, DocumentVersion version, boolean found, boolean missing) {
        this.key = key;
        this.version = version;
        this.found = found;
        this.missing = missing;
    }

    public boolean isFound() {
        return found;
    }

    public boolean isMissing() {
        return missing;
    }

    @Override
    public String toString() {
        // Shows the version as its microsecond count; for example, NONE prints as version=0.
        return "Document{key=" + key + ", version=" + version.micros + ", found=" + found + ", missing=" + missing + "}";
    }
}
