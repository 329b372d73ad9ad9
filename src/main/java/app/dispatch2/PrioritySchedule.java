package app.dispatch2;

import java.util.Set;

/** One priority's schedule: base delay and the conditions it waits for. */
public final class PrioritySchedule {
    public final long delta;
    public final Set flags;

    public PrioritySchedule(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.flags = flags;
    }
}
