package app.execution;

import androidx.work.Worker;

import app.model.WorkSpec;
import app.worker.ResultPayload;
import concurrent.ForegroundFuture;

/**
 * Runs one worker for its spec: resultFuture gets what the worker's work returns, and finished
 * gets the result kept once the run is over (a failure unless the worker returned one).
 */
public final class WorkerWrapper {
    public static final String TAG = "WM-WorkerWrapper";
    public final WorkSpec workSpec;
    public final Worker worker;
    public final ForegroundFuture resultFuture = new ForegroundFuture();
    public final ForegroundFuture finished = new ForegroundFuture();
    public volatile ResultPayload result = new ResultPayload("Failure");

    public WorkerWrapper(WorkSpec workSpec, Worker worker) {
        this.workSpec = workSpec;
        this.worker = worker;
    }

    public void onWorkFinished() {
        finished.set(result);
    }
}
