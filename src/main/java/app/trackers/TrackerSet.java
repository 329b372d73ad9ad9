package app.trackers;

/**
 * The trackers work constraints are checked against. networkTracker reads whether the device is
 * charging; the boolean trackers read true when their condition holds.
 */
public final class TrackerSet {
    public final ConstraintTracker networkTracker;
    public final ConstraintTracker batteryTracker;
    public final ConstraintTracker storageTracker;
    public final ConstraintTracker connectivityTracker;

    public TrackerSet(ConstraintTracker networkTracker, ConstraintTracker batteryTracker, ConstraintTracker storageTracker, ConstraintTracker connectivityTracker) {
        this.networkTracker = networkTracker;
        this.batteryTracker = batteryTracker;
        this.storageTracker = storageTracker;
        this.connectivityTracker = connectivityTracker;
    }
}
