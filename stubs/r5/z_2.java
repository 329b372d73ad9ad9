// Stand-in for an obfuscated error helper (not served): m rejects an incomplete state.
package r5;

public final class z_2 {
    public static void m(String message) {
        throw new IllegalStateException(message);
    }
}
