package app.trackers;

/**
 * The trackers work constraints are checked against: charging, battery not low, storage not low
 * and the network state. The boolean trackers read true when their condition holds.
 */
public final class TrackerSet {
    public final ConstraintTracker batteryChargingTracker;
    public final ConstraintTracker batteryTracker;
    public final ConstraintTracker storageTracker;
    public final ConstraintTracker connectivityTracker;

    public TrackerSet(ConstraintTracker batteryChargingTracker, ConstraintTracker batteryTracker, ConstraintTracker storageTracker, ConstraintTracker connectivityTracker) {
        this.batteryChargingTracker = batteryChargingTracker;
        this.batteryTracker = batteryTracker;
        this.storageTracker = storageTracker;
        this.connectivityTracker = connectivityTracker;
    }
}
