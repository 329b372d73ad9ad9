// Stand-in for Firestore's OrderBy (obfuscated, not served): field a in direction b.
package w5;

import com.google.firebase.firestore.model.FieldPath;

public final class p_2 {
    public final FieldPath a;
    public final o_2 b;

    public p_2(FieldPath field, o_2 direction) {
        this.a = field;
        this.b = direction;
    }
}
