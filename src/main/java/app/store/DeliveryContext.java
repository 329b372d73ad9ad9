package app.store;

/** Where and how urgently a batch of events is delivered: the backend's name and a priority. */
public final class DeliveryContext {
    public final String backendName;
    public final int priority;

    public DeliveryContext(String backendName, int priority) {
        this.backendName = backendName;
        this.priority = priority;
    }
}
