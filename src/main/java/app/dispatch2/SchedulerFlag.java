package app.dispatch2;

/** Conditions a scheduled upload may wait for. */
public enum SchedulerFlag {
    NETWORK_UNMETERED, DEVICE_IDLE, DEVICE_CHARGING
}
