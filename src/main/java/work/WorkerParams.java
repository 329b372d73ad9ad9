package work;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;

/** What a worker is created with: its id, input, executor and the factory for delegates. */
public final class WorkerParams {
    public final UUID id;
    public final Bundle inputData;
    public final Executor backgroundExecutor;
    public final WorkerFactory workerFactory;

    public WorkerParams(UUID id, Bundle inputData, Executor backgroundExecutor, WorkerFactory workerFactory) {
        this.id = id;
        this.inputData = inputData;
        this.backgroundExecutor = backgroundExecutor;
        this.workerFactory = workerFactory;
    }
}
