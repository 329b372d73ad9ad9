package app.text;

/** String building helpers for toString methods. */
public final class ToStringHelper {
    private ToStringHelper() {
    }

    /** Appends the value and the closing text, and returns the whole string. */
    public static String appendAndBuild(Object value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Adds the separator's length and the part's length to a builder size. */
    public static int addLength(int size, int separatorLength, String part) {
        return size + separatorLength + String.valueOf(part).length();
    }

    /** The error for an entry that should not be there; the caller throws it. */
    public static RuntimeException unexpectedEntry(java.util.Iterator iterator) {
        return new IllegalStateException("Unexpected entry: " + iterator.next());
    }
}
