/*
 * Provides nine LogChannel fields; each channel prints only with its priority and the tag "FA", so
 * warning, localWarning and serviceWarning produce lines with the same priority and tag, as do the
 * three error channels.
 */
package flags;

import android.util.Log;

/** The analytics log's channels, by level and, for warnings and errors, by origin. */
public final class EventLog {
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel localWarning = new LogChannel(Log.WARN);
    public final LogChannel serviceWarning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel localError = new LogChannel(Log.ERROR);
    public final LogChannel serviceError = new LogChannel(Log.ERROR);
}
