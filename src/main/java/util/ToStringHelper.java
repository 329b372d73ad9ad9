package util;

/** String building helpers. */
public final class ToStringHelper {
    private ToStringHelper() {
    }

    /** A builder capacity for a text, a fixed overhead and an optional extra part. */
    public static int capacity(int textLength, int overhead, CharSequence extra) {
        return textLength + overhead + (extra == null ? 0 : extra.length());
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }
}
