package app.refresh;

import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Refreshes the App Check token: DispatchRunnable kind 27 fetches one, and a failed fetch
 * (DispatchCallback kind 21) backs off and schedules the next fetch.
 */
public final class TokenRefresher {
    public final DefaultFirebaseAppCheck appCheck;
    public final Executor executor;
    public final ScheduledExecutorService scheduler;
    // -1 while no retry is pending, else the last back-off in seconds.
    public volatile long retryDelaySeconds = -1;
    public volatile ScheduledFuture pendingRefresh;

    public TokenRefresher(DefaultFirebaseAppCheck appCheck, Executor executor, ScheduledExecutorService scheduler) {
        this.appCheck = appCheck;
        this.executor = executor;
        this.scheduler = scheduler;
    }

    public void cancel() {
        ScheduledFuture refresh = pendingRefresh;
        if (refresh != null && !refresh.isDone()) {
            refresh.cancel(false);
        }
    }
}
