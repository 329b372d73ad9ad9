package app.transport;

import appcheck.remote.RemoteScheduler;

/** What a transport sends through: the scheduler and the wall and uptime clocks. */
public final class TransformerConfig {
    /** A clock in milliseconds. */
    public interface Clock {
        long getTime();
    }

    public final RemoteScheduler scheduler;
    public final Clock eventClock;
    public final Clock uptimeClock;

    public TransformerConfig(RemoteScheduler scheduler, Clock eventClock, Clock uptimeClock) {
        this.scheduler = scheduler;
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
    }
}
