// Stand-in for an obfuscated ironSource string helper (not served).
package com.ironsource;

public final class ii {
    // Joins three strings.
    public static String v(String a, String b, String c) {
        return a + b + c;
    }

    // Appends four strings to the builder.
    public static void s(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    // Appends four strings to the builder and returns its text.
    public static String k(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }
}
