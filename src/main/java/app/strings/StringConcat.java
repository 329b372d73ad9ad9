package app.strings;

public final class StringConcat {
    private StringConcat() {
    }

    /** Appends first, separator and second to the builder and returns its text. */
    public static String concat(String first, String separator, StringBuilder builder, String second) {
        return builder.append(first).append(separator).append(second).toString();
    }
}
