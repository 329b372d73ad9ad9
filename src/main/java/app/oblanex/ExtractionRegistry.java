package app.oblanex;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the pending extraction on its executor; a start while one runs is dropped, as that run
 * picks up the new session.
 */
public final class ExtractionRegistry {
    public final Executor executor;
    public final Runnable extraction;
    public final AtomicBoolean running = new AtomicBoolean();

    public ExtractionRegistry(Executor executor, Runnable extraction) {
        this.executor = executor;
        this.extraction = extraction;
    }

    public void start() {
        if (running.compareAndSet(false, true)) {
            executor.execute(() -> {
                try {
                    extraction.run();
                } finally {
                    running.set(false);
                }
            });
        }
    }
}
