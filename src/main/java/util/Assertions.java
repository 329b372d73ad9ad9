package util;

import android.util.Log;

/**
 * The plug-in's one assertion helper: argument errors throw IllegalArgumentException, state
 * errors IllegalStateException, and {@link #warn} only logs.
 */
public final class Assertions {
    private static final String TAG = "UniText";

    private Assertions() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
