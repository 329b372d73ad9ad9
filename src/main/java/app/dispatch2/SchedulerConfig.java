package app.dispatch2;

import java.util.Map;

/** The upload scheduler's configuration: its clock and each priority's schedule. */
public final class SchedulerConfig {
    public final f2.a_2 clock;
    public final Map values;

    public SchedulerConfig(f2.a_2 clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
