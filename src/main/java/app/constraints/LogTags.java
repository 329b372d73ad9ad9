package app.constraints;

/** Log tags of the constraint tracking. */
public final class LogTags {
    public static final String TAG = "WM-WorkConstraintsTracker";

    private LogTags() {
    }
}
