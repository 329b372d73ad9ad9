package work;

import android.content.Context;
import android.os.Bundle;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;
import java.util.concurrent.Executor;

/** A background worker: its context and parameters, and the work it starts asynchronously. */
public abstract class WorkerBase {
    private final Context context;
    private final WorkerParams params;

    public WorkerBase(Context context, WorkerParams params) {
        this.context = context;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final UUID getId() {
        return params.id;
    }

    public final Bundle getInputData() {
        return params.inputData;
    }

    public final Executor getBackgroundExecutor() {
        return params.backgroundExecutor;
    }

    public final WorkerFactory getWorkerFactory() {
        return params.workerFactory;
    }

    public abstract ListenableFuture startWork();

    /** Only expedited work runs in the foreground, and such a worker must override this. */
    public ListenableFuture getForegroundInfoAsync() {
        return Futures.immediateFailedFuture(new IllegalStateException(
                "Expedited WorkRequests require a ListenableWorker to provide an implementation for `getForegroundInfoAsync()`"));
    }
}
