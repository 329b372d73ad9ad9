package workers;

/** Log tag of the constraint-tracking worker. */
public final class TrackerTags {
    public static final String TAG = "WM-ConstraintTrkngWrkr";

    private TrackerTags() {
    }
}
