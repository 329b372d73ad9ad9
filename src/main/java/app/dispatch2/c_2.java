package app.dispatch2;

import java.util.Set;

/** One priority's schedule: base delay and the conditions it waits for. */
public final class c_2 {
    public final long delta;
    public final Set flags;

    public c_2(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.flags = flags;
    }
}
