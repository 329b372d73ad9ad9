package tracking;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.model.WorkSpec;
import app.oblanex.CallbackAdapter;

import coroutines.BackgroundDispatcher;
import coroutines.CancellableJob;

/** Reads a spec's constraints on the dispatcher and reports their state to the worker. */
public final class ConstraintListening {
    private ConstraintListening() {
    }

    public static CancellableJob listen(CallbackAdapter tracker, WorkSpec spec, BackgroundDispatcher dispatcher,
            ConstraintTrackingWorker worker) {
        CancellableJob job = new CancellableJob(() -> worker.onConstraintsStateChanged(tracker.areAllConstraintsMet(spec)));
        dispatcher.execute(job);
        return job;
    }
}
