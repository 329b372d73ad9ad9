/*
 * Holds one process-wide runtime that initialize sets and getInstance reads. Both methods are
 * synchronized on the class, so a reader sees the runtime most recently installed.
 */
package runtime;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import app.trackers.TrackerSet;

import executors.WorkTaskExecutor;

import java.util.concurrent.Executors;

/** The process-wide WorkManager state: the database, the constraint trackers and the task executor. */
public final class WorkRuntime {
    private static WorkRuntime instance;
    public final WorkDatabase database;
    public final TrackerSet trackers;
    public final WorkTaskExecutor taskExecutor;

    public WorkRuntime(WorkDatabase database, TrackerSet trackers, WorkTaskExecutor taskExecutor) {
        this.database = database;
        this.trackers = trackers;
        this.taskExecutor = taskExecutor;
    }

    /**
     * Each call replaces any earlier runtime, which lets each test install its own.
     */
    public static synchronized void initialize(WorkRuntime runtime) {
        instance = runtime;
    }

    public static synchronized WorkRuntime getInstance(Context context) {
        // Reading before initialize throws instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.");
        }
        return instance;
    }
}
