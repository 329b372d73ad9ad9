// Stand-in for Firestore's MutableDocument (not served): a document's key and read time.
package u5;

import com.google.firebase.firestore.model.DocumentKey;

public final class h_2 {
    public final DocumentKey a;
    public final long b;

    public h_2(DocumentKey key, long readTime) {
        this.a = key;
        this.b = readTime;
    }
}
