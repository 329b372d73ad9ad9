// Stand-in for Firestore's FieldIndex.Segment (not served): a field path and its index kind.
package u5;

import com.google.firebase.firestore.model.FieldPath;

public final class d_2 {
    public enum Kind { ASCENDING, DESCENDING, CONTAINS }

    public final FieldPath a;
    public final Kind b;

    public d_2(FieldPath field, Kind kind) {
        this.a = field;
        this.b = kind;
    }
}
