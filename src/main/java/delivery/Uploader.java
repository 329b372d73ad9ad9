package delivery;

import app.concurrent.RetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import priorities.SendPriority;

/** Keeps the events scheduled for each context and uploads them to the backend on request. */
public final class Uploader implements RetryPolicy {
    private final Map<SendContext, List<Object>> pending = new HashMap<>();
    private final BiConsumer<SendContext, List<Object>> backend;

    public Uploader(BiConsumer<SendContext, List<Object>> backend) {
        this.backend = backend;
    }

    @Override
    public synchronized void schedule(SendContext context, Object event) {
        pending.computeIfAbsent(context.withPriority(SendPriority.DEFAULT), key -> new ArrayList<>()).add(event);
    }

    /** Sends every event waiting for the context's backend and extras, whatever their priority. */
    public void upload(SendContext context, int attempt) {
        List<Object> batch;
        synchronized (this) {
            batch = pending.remove(context.withPriority(SendPriority.DEFAULT));
        }
        if (batch != null) {
            backend.accept(context, batch);
        }
    }
}
