package deferred;

/**
 * A check scheduled against a target (DispatchRunnable kind 28); scheduledTask is the pending
 * schedule.
 */
public final class PendingCheck {
    public final com.google.firebase.crashlytics.c_2 target;
    public volatile Object scheduledTask;

    public PendingCheck(com.google.firebase.crashlytics.c_2 target) {
        this.target = target;
    }
}
