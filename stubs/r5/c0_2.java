// Stand-in for Firestore's View (not served): b ranks a change by type, removals first, then
// additions, then modifications and metadata changes.
package r5;

public final class c0_2 {
    public static int b(e_2 change) {
        switch (change.a) {
            case e_2.REMOVED:
                return 0;
            case e_2.ADDED:
                return 1;
            default:
                return 2;
        }
    }
}
