package app.scheduling;

import app.store.DeliveryContext;

/** Schedules the upload of a delivery context's events. */
public interface UploadScheduler {
    void schedule(DeliveryContext context, int attempt, boolean force);
}
