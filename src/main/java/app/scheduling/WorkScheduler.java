package app.scheduling;

import app.model.WorkSpec;

/** Hands delayed work to the scheduler when its time comes. */
public final class WorkScheduler {
    public static final String TAG = "WM-DelayedWorkTracker";
    public final Scheduler scheduler;

    public WorkScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public interface Scheduler {
        void schedule(WorkSpec... workSpecs);
    }
}
