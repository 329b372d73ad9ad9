package executors;

import coroutines.BackgroundDispatcher;

import java.util.concurrent.Executor;

/** WorkManager's task executor and the dispatcher over it. */
public final class WorkTaskExecutor {
    public final BackgroundDispatcher dispatcher;

    public WorkTaskExecutor(Executor executor) {
        this.dispatcher = new BackgroundDispatcher(executor);
    }
}
