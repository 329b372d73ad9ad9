/*
 * Exercises TaskRunnable, which is built from an integer, a target and arguments, together with
 * the workers, executors and listeners it hands work to. Each test builds its target from small
 * in-test implementations, runs the runnable inline and checks the visible effect: listeners
 * called, worker results collected, foreground info delivered, specs scheduled, intents and
 * results passed on. Two tests drive SequentialExecutor and the auth TokenRefresher directly.
 */
package app.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Worker;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.bs;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.p_2;
import com.google.firebase.auth.zzat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.ResultRelay;
import app.auth.TokenRefresher;
import app.concurrent.SequentialExecutor;
import app.dispatch.ResultDispatcher;
import app.execution.WorkerWrapper;
import app.model.WorkSpec;
import app.oblanex.AssetPackManager;
import app.oblanex.AssetPackStateNotifier;
import app.oblanex.ExtractionRegistry;
import app.oblanex.ExtractorSessionStore;
import app.oblanex.IntentHandler;
import app.oblanex.PackStatusHolder;
import app.results.ResultHolder;
import app.scheduling.WorkScheduler;
import concurrent.ForegroundFuture;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    /**
     * Worker that returns the given future from startWork and the given object as its foreground
     * info.
     */
    private static Worker worker(ListenableFuture<?> result, Object foregroundInfo) {
        return new Worker() {
            @Override
            public ListenableFuture<?> startWork() {
                return result;
            }

            @Override
            public Object getForegroundInfo() {
                return foregroundInfo;
            }
        };
    }

    @Test
    public void packStatesReachEveryListener() {
        List<Object> seen = new ArrayList<>();
        bs state = new bs("p", 2, 0, 10, 100);
        AssetPackManager manager = new AssetPackManager(RuntimeEnvironment.getApplication(), null, null,
                new ExtractionRegistry(Runnable::run, () -> { }), new PackStatusHolder(new ExtractorSessionStore(null, null, null, null)));
        manager.listeners.add((com.unity3d.player.d_2) seen::add);
        AssetPackStateNotifier notifier = new AssetPackStateNotifier();
        notifier.listeners.add((com.unity3d.player.d_2) seen::add);
        notifier.listeners.add((com.unity3d.player.d_2) s -> seen.add("second"));
        // Run on the manager, the state reaches its one listener; run on the notifier, it reaches
        // both. That makes three entries, the first being the state object itself.
        new TaskRunnable(1, manager, state, false).run();
        new TaskRunnable(3, notifier, state, false).run();
        assertEquals(3, seen.size());
        assertSame(state, seen.get(0));
    }

    @Test
    public void workerStepsStartCollectAndFinishTheWork() throws Exception {
        WorkerWrapper wrapper = new WorkerWrapper(new WorkSpec("w1", "Sync"), worker(Futures.immediateFuture(new ResultPayload("Success")), null));
        // The two steps, first with a completed true future and then with the work's description
        // string, end with finished holding the worker's result.
        new TaskRunnable(10, wrapper, Futures.immediateFuture(true)).run();
        new TaskRunnable(11, wrapper, "Work [ id=w1 ]").run();
        assertEquals("Success", wrapper.finished.get().toString());

        WorkerWrapper cancelled = new WorkerWrapper(new WorkSpec("w2", "Sync"), worker(Futures.immediateFuture(new ResultPayload("Success")), null));
        // Cancelling resultFuture beforehand makes the same steps finish with Failure, even though
        // the worker returns Success.
        cancelled.resultFuture.cancel(false);
        new TaskRunnable(10, cancelled, Futures.immediateFuture(true)).run();
        new TaskRunnable(11, cancelled, "Work [ id=w2 ]").run();
        assertEquals("Failure", cancelled.finished.get().toString());

        ForegroundFuture info = new ForegroundFuture();
        // This run puts the worker's foreground info into the ForegroundFuture.
        new TaskRunnable(0, info, worker(null, "notification"), false).run();
        assertEquals("notification", info.get());

        List<WorkSpec> scheduled = new ArrayList<>();
        WorkSpec spec = new WorkSpec("w3", "Sync");
        // The scheduler's callback receives a spec array, and only its first element is recorded.
        new TaskRunnable(12, new WorkScheduler(specs -> scheduled.add(specs[0])), spec).run();
        assertEquals(List.of(spec), scheduled);
    }

    @Test
    public void sequentialExecutorRunsTasksInOrderAndSurvivesFailures() {
        List<Runnable> pending = new ArrayList<>();
        SequentialExecutor executor = new SequentialExecutor(pending::add);
        List<Integer> order = new ArrayList<>();
        executor.execute(() -> order.add(1));
        executor.execute(() -> {
            throw new IllegalStateException("task failed");
        });
        executor.execute(() -> order.add(3));
        // All three tasks reach the wrapped executor as a single worker, which stays QUEUED until
        // it is run.
        assertEquals(1, pending.size());
        assertEquals("SequentialExecutorWorker{state=QUEUED}", pending.get(0).toString());
        // One run drains the queue in order; the throwing task does not stop the third, and the
        // worker ends IDLE.
        pending.get(0).run();
        assertEquals(List.of(1, 3), order);
        assertEquals("SequentialExecutorWorker{state=IDLE}", pending.get(0).toString());
    }

    @Test
    public void tokenRefreshFailureSchedulesTheNextRefresh() {
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "auth");
        zzat user = new zzat();
        p_2.b(app).j = user;
        TokenRefresher refresher = new TokenRefresher("auth", new Handler(Looper.getMainLooper()));
        // Idling the main looper lets the failed refresh be handled there. The interval becomes 30
        // seconds and another task is left queued on the looper.
        refresher.refreshTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30L, refresher.refreshIntervalSeconds);
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void handOnKinds() {
        List<Object> seen = new ArrayList<>();
        Intent intent = new Intent("update");
        // The intent reaches IntentHandler's consumer and the holder's value completes the relay's
        // task. The dispatcher's result string goes to the callback, so seen lists the intent and
        // then "result".
        new TaskRunnable(5, new IntentHandler(seen::add), intent, false).run();
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new TaskRunnable(9, new ResultRelay(source), new ResultHolder("done", null), false).run();
        new TaskRunnable(14, new ResultDispatcher("result"), (app.dispatch.ResultCallback) seen::add).run();
        assertEquals(List.of(intent, "result"), seen);
        assertEquals("done", source.getTask().getResult());
    }
}
