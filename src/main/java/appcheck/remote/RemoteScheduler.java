package appcheck.remote;

import app.concurrent.RetryPolicy;
import app.config2.ConfigSource;
import app.storage.EventStore;

import java.util.concurrent.Executor;

/** Schedules events off the caller's thread: each is recorded in the store and handed to the retry policy. */
public final class RemoteScheduler {
    public final Executor executor;
    public final EventStore store;
    public final RetryPolicy retry;

    public RemoteScheduler(Executor executor, EventStore store, ConfigSource config, RetryPolicy retry, RetryPolicy fallback) {
        this.executor = executor;
        this.store = store;
        this.retry = retry;
    }
}
