package util;

import android.util.Log;

/**
 * The plug-in's one assertion helper: argument errors throw IllegalArgumentException, state
 * errors IllegalStateException, and {@link #warn} only logs. The several names are the ones the
 * callers use.
 */
public final class Assertions {
    private static final String TAG = "UniText";

    private Assertions() {
    }

    public static void rejectArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void rejectState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void invalidState(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
