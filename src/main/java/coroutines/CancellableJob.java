package coroutines;

import java.util.concurrent.CancellationException;

/** A job that runs its body unless it has been cancelled first. */
public final class CancellableJob implements Runnable {
    private final Runnable body;
    public volatile boolean cancelled;

    public CancellableJob(Runnable body) {
        this.body = body;
    }

    public void cancel(CancellationException cause) {
        cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            body.run();
        }
    }
}
