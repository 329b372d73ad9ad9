// Stand-in for WorkManager's ConstraintTrackingWorker (not served): runs a delegate worker while its
// constraints hold. b is the lock, c "constraints became unmet", d the result, e the delegate.
package androidx.work.impl.workers;

import android.content.Context;

import app.async.DispatchRunnable;
import concurrent.ForegroundFuture;

import com.google.common.util.concurrent.ListenableFuture;

import work.WorkerBase;
import work.WorkerParams;

public class ConstraintTrackingWorker extends WorkerBase {
    public final WorkerParams a;
    public final Object b = new Object();
    public volatile boolean c;
    public final ForegroundFuture d = new ForegroundFuture();
    public WorkerBase e;

    public ConstraintTrackingWorker(Context context, WorkerParams params) {
        super(context, params);
        this.a = params;
    }

    @Override
    public ListenableFuture startWork() {
        getBackgroundExecutor().execute(new DispatchRunnable(this, 25));
        return d;
    }

    /** Called by the constraint listener; unmet constraints make the worker ask for a retry. */
    public void onConstraintsStateChanged(boolean met) {
        if (!met) {
            synchronized (b) {
                c = true;
            }
        }
    }
}
