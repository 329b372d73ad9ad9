package app.collections;

import java.util.function.Function;

/** Iterable helpers. */
public final class Iterables {
    private Iterables() {
    }

    /**
     * Joins the transformed elements. Bits 1, 2 and 4 of defaults put ", ", "" and "" in place of
     * the separator, prefix and postfix.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function transform, int defaults) {
        if ((defaults & 1) != 0) {
            separator = ", ";
        }
        if ((defaults & 2) != 0) {
            prefix = "";
        }
        if ((defaults & 4) != 0) {
            postfix = "";
        }
        StringBuilder builder = new StringBuilder(prefix);
        String sep = "";
        for (Object item : items) {
            builder.append(sep).append(transform == null ? item : transform.apply(item));
            sep = separator.toString();
        }
        return builder.append(postfix).toString();
    }
}
