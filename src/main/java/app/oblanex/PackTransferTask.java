/*
 * Holds what a pack transfer works with: the file store, the session store, the pack storage, an
 * extraction listener and two TaskExecutor values. The constructor only stores them.
 */
package app.oblanex;

import app.tasks.TaskExecutor;

/** Moves a downloaded pack into the file store; built by RequestBuilder.produce(). */
public final class PackTransferTask {
    public final FileStore fileStore;
    /**
     * service and executor are both TaskExecutor values, so each asks its source once, on its
     * first produce(), and keeps that value.
     */
    public final TaskExecutor service;
    public final ExtractorSessionStore sessionStore;
    public final TaskExecutor executor;
    public final PackStorage storage;
    public final ExtractorListener listener;

    public PackTransferTask(FileStore fileStore, TaskExecutor service, ExtractorSessionStore sessionStore, TaskExecutor executor, PackStorage storage, ExtractorListener listener) {
        this.fileStore = fileStore;
        this.service = service;
        this.sessionStore = sessionStore;
        this.executor = executor;
        this.storage = storage;
        this.listener = listener;
    }
}
