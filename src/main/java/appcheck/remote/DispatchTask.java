/*
 * Persists an event's backend name and priority as a row, queues the event with the scheduler's
 * retry policy, then reports to the callback; a RuntimeException from either step is logged and
 * handed to the callback instead.
 */
package appcheck.remote;

import android.content.ContentValues;
import android.util.Log;

import app.transport.EncodedEvent;
import app.transport.api.TransportCallback;

import delivery.SendContext;

/**
 * Kind 0: records the event's context in the store, hands the event to the retry policy for upload
 * and tells the callback (null on success, else the failure).
 */
public final class DispatchTask implements Runnable {
    public final RemoteScheduler scheduler;
    public final SendContext context;
    public final TransportCallback callback;
    public final EncodedEvent event;

    public DispatchTask(RemoteScheduler scheduler, SendContext context, TransportCallback callback, EncodedEvent event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.callback = callback;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            scheduler.store.inTransaction(database -> {
                ContentValues row = new ContentValues();
                row.put("backend_name", context.backendName);
                // The priority is stored as its enum ordinal, so reordering the SendPriority
                // constants changes what stored rows mean.
                row.put("priority", context.priority.ordinal());
                return database.insert("transport_contexts", null, row);
            });
            // Scheduling happens only after the insert has returned normally, and onSchedule(null)
            // runs only after both steps.
            scheduler.retry.schedule(context, event);
            callback.onSchedule(null);
        } catch (RuntimeException e) {
            Log.w("TRuntime.DefaultScheduler", "Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }
}
