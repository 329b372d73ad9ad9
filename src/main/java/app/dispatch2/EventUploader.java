package app.dispatch2;

/** Uploads stored events; metricsStore keeps the client metrics sent with them. */
public final class EventUploader {
    public final Object metricsStore;

    public EventUploader(Object metricsStore) {
        this.metricsStore = metricsStore;
    }
}
