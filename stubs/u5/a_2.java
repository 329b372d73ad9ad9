// Stand-in for Firestore's FieldIndex (not served): collection group b, segments c and index state d.
package u5;

import java.util.List;

public final class a_2 {
    /** The index state: a is its sequence number. */
    public static final class IndexState {
        public final long a;

        public IndexState(long sequenceNumber) {
            this.a = sequenceNumber;
        }
    }

    public final String b;
    public final List<d_2> c;
    public final IndexState d;

    public a_2(String collectionGroup, List<d_2> segments, IndexState state) {
        this.b = collectionGroup;
        this.c = segments;
        this.d = state;
    }
}
