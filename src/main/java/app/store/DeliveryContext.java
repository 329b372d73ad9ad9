package app.store;

/** Where a batch of events is delivered: the backend's name. */
public final class DeliveryContext {
    public final String backendName;

    public DeliveryContext(String backendName, int priority) {
        this.backendName = backendName;
    }
}
