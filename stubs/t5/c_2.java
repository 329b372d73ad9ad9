// Stand-in for Firestore's DocumentReference (not served): a document key held by a target or batch id.
package t5;

import com.google.firebase.firestore.model.DocumentKey;

public final class c_2 {
    public final DocumentKey a;
    public final int b;

    public c_2(DocumentKey key, int id) {
        this.a = key;
        this.b = id;
    }
}
