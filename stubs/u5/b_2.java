// Stand-in for Firestore's FieldIndex.IndexOffset (not served): read time, document key and largest batch id.
package u5;

import com.google.firebase.firestore.model.DocumentKey;

public final class b_2 {
    public final long readTime;
    public final DocumentKey key;
    public final int largestBatchId;

    public b_2(long readTime, DocumentKey key, int largestBatchId) {
        this.readTime = readTime;
        this.key = key;
        this.largestBatchId = largestBatchId;
    }

    /** The offset of a document: its read time and key, no batch. */
    public static b_2 b(h_2 document) {
        return new b_2(document.b, document.a, -1);
    }

    /** compareTo: read time, then key, then batch id. */
    public int a(b_2 other) {
        int c = Long.compare(readTime, other.readTime);
        if (c != 0) {
            return c;
        }
        c = key.a(other.key);
        return c != 0 ? c : Integer.compare(largestBatchId, other.largestBatchId);
    }
}
