// Stand-in for an obfuscated Firebase error helper (not served): i rejects a value with a message.
package com.google.firebase;

public final class h_2 {
    public static void i(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
