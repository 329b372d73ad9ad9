// Stand-in for an obfuscated comparison helper (not served): compares two values in natural order.
package u;

public final class h_2 {
    public static int a(Comparable x, Comparable y) {
        return x.compareTo(y);
    }
}
