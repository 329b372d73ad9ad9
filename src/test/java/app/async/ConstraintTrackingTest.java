/*
 * Runs ConstraintTrackingWorker against a fake runtime. The helper builds tracker state from a
 * charging flag, installs the runtime with an inline task executor, stores a spec that requires
 * charging, and names Delegate as the class to start. Met constraints yield the delegate's result,
 * unmet ones yield a retry, and a cancelled worker starts no delegate.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.model.WorkSpec;
import app.trackers.NetworkState;
import app.trackers.TrackerSet;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import executors.WorkTaskExecutor;

import java.util.UUID;

import model.WorkSpecQueriesImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runtime.WorkRuntime;

import work.RetryResult;
import work.WorkerBase;
import work.WorkerFactory;
import work.WorkerParams;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackingTest {
    public static final class Delegate extends WorkerBase {
        public Delegate(Context context, WorkerParams params) {
            super(context, params);
        }

        @Override
        public ListenableFuture startWork() {
            // Completes at once, so the worker's future already holds "done" without any waiting.
            return Futures.immediateFuture("done");
        }
    }

    private ConstraintTrackingWorker worker(boolean charging, WorkDatabase database) {
        Context context = RuntimeEnvironment.getApplication();
        // Only the charging supplier varies between tests; the other three trackers report fixed
        // states.
        TrackerSet trackers = new TrackerSet(() -> charging, () -> true, () -> true, () -> new NetworkState(true, false, false));
        // Installing a new runtime for each worker replaces the process-wide one, so each test
        // sees its own database.
        WorkRuntime.initialize(new WorkRuntime(database, trackers, new WorkTaskExecutor(Runnable::run)));
        UUID id = UUID.randomUUID();
        WorkSpec spec = new WorkSpec(id.toString(), ConstraintTrackingWorker.class.getName());
        // Charging is the only constraint set on the spec, and the charging flag passed in is what
        // the tests vary.
        spec.requiresCharging = true;
        ((WorkSpecQueriesImpl) database.workSpecDao()).insertWorkSpec(spec);
        Bundle input = new Bundle();
        // The worker reads the delegate's class name from this input key and creates the delegate
        // through the WorkerFactory.
        input.putString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", Delegate.class.getName());
        return new ConstraintTrackingWorker(context, new WorkerParams(id, input, Runnable::run, new WorkerFactory()));
    }

    // Met constraints start the delegate and its result becomes the worker's (DispatchRunnable and
    // ActionRunnable kind 25).
    @Test
    public void metConstraintsForwardDelegateResult() throws Exception {
        ListenableFuture result = worker(true, new WorkDatabase()).startWork();
        assertEquals("done", result.get());
    }

    @Test
    public void unmetConstraintsAskForRetry() throws Exception {
        ConstraintTrackingWorker worker = worker(false, new WorkDatabase());
        assertTrue(worker.startWork().get() instanceof RetryResult);
        assertTrue(worker.c);
    }

    @Test
    public void cancelledWorkerStartsNoDelegate() {
        ConstraintTrackingWorker worker = worker(true, new WorkDatabase());
        worker.d.cancel(true);
        worker.startWork();
        assertEquals(null, worker.e);
    }
}
