// Stand-in for an obfuscated argument error helper (not served): l rejects with a formatted message.
package t2;

public final class b_2 {
    public static void l(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
