// Stand-in for Firestore's DocumentViewChange (not served): change type a and document b.
package r5;

public final class e_2 {
    public static final int REMOVED = 0;
    public static final int ADDED = 1;
    public static final int MODIFIED = 2;
    public static final int METADATA = 3;

    public final int a;
    public final Object b;

    public e_2(int type, Object document) {
        this.a = type;
        this.b = document;
    }
}
