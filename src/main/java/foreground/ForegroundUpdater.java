package foreground;

import concurrent.ForegroundFuture;

import work.WorkerBase;

/**
 * Asks a running worker for its foreground info unless its work was cancelled (ActionRunnable
 * kind 5).
 */
public final class ForegroundUpdater {
    public final ForegroundFuture future;
    public final WorkerBase worker;

    public ForegroundUpdater(ForegroundFuture future, WorkerBase worker) {
        this.future = future;
        this.worker = worker;
    }
}
