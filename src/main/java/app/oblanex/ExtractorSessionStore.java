/*
 * Holds extraction sessions keyed by int id, along with the file store, metadata and executors the
 * sessions need. getSession looks up one session and fails loudly on a miss, and runLocked runs a
 * ResultSupplier under one shared lock so that compound work on the store happens as a unit.
 */
package app.oblanex;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.tasks.TaskExecutor;

public final class ExtractorSessionStore {
    public static final com.google.firebase.crashlytics.internal.common.x_2 LOGGER = new com.google.firebase.crashlytics.internal.common.x_2("ExtractorSessionStoreView", 2);
    public final FileStore fileStore;
    public final TaskExecutor ioTaskRunner;
    public final PackStorage sessionMetadata;
    public final TaskExecutor backgroundExecutor;
    /**
     * Raw map from boxed session id to ExtractorSession. It is not thread-safe itself; sessionLock
     * is the shared guard that runLocked takes.
     */
    public final HashMap sessions;
    public final ReentrantLock sessionLock;

    public ExtractorSessionStore(FileStore fileStore, TaskExecutor ioTaskRunner, PackStorage sessionMetadata, TaskExecutor backgroundExecutor) {
        this.fileStore = fileStore;
        this.ioTaskRunner = ioTaskRunner;
        this.sessionMetadata = sessionMetadata;
        this.backgroundExecutor = backgroundExecutor;
        this.sessions = new HashMap();
        this.sessionLock = new ReentrantLock();
    }


    /**
     * A missing id throws ArchiveException carrying that id instead of returning null, so callers
     * never receive a null session.
     */
    public final ExtractorSession getSession(int sessionId) {
        ExtractorSession extractorSession = (ExtractorSession)this.sessions.get(sessionId);
        if (extractorSession == null) {
            throw new ArchiveException(String.format("Could not find session %d while trying to get it", sessionId), sessionId);
        } else {
            return extractorSession;
        }
    }

    /**
     * Returns whatever compute() produces. The lock is released in finally, so an exception from
     * the callback does not leave it held. Because the lock is reentrant, a callback may call
     * runLocked again on the same thread.
     */
    public final Object runLocked(ResultSupplier callback) {
        try {
            this.sessionLock.lock();
            return callback.compute();
        } finally {
            this.sessionLock.unlock();
        }
    }
}
