package app.concurrent;

import delivery.SendContext;

/** Schedules an event of a context for upload. */
public interface RetryPolicy {
    void schedule(SendContext context, Object event);
}
