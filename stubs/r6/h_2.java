// Stand-in for Firebase Sessions' session configs (obfuscated, not served): b is the empty default.
package r6;

public final class h_2 {
    public static final h_2 b = new h_2();
}
