/*
 * Filters WorkManager log calls by level through one shared instance, which get() creates lazily
 * while holding the class lock.
 */
package app.work;

import android.util.Log;

/** WorkManager's logger: messages below loggingLevel (a Log priority) are dropped. */
public class WorkLogger {
    private static WorkLogger instance;
    public int loggingLevel = Log.INFO;

    public static synchronized WorkLogger get() {
        if (instance == null) {
            instance = new WorkLogger();
        }
        return instance;
    }

    /**
     * With the default loggingLevel of Log.INFO (4), debug lines are dropped because 4 <=
     * Log.DEBUG (3) is false, while error lines pass because 4 <= Log.ERROR (6).
     */
    public void debug(String tag, String message) {
        if (loggingLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void error(String tag, String message) {
        if (loggingLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }

    public void error(String tag, String message, Throwable throwable) {
        if (loggingLevel <= Log.ERROR) {
            Log.e(tag, message, throwable);
        }
    }
}
