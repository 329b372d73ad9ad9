// Stand-in for an obfuscated Google logging helper (not served).
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class f80 {
    // Logs the message joined to its prefix as an error under the tag.
    public static void t(String prefix, String message, String tag) {
        Log.e(tag, prefix + message);
    }

    // Joins a prefix and a number, as in "Scheduling refresh for 1700000000000".
    public static String q(long value, String prefix) {
        return prefix + value;
    }
}
