package app.auth;

import android.os.Handler;

import com.google.android.gms.common.logging.Logger;

import app.worker.TaskRunnable;

/**
 * Refreshes the access token of one Firebase app on its handler; after a network failure the
 * interval backs off from 30 s up to 960 s.
 */
public final class TokenRefresher {
    public static final Logger logger = new Logger("TokenRefresher", "FirebaseAuth:");
    public final Handler handler;
    public final Runnable refreshTask;
    public volatile long refreshIntervalSeconds = -1;
    public volatile long nextRefreshMillis;

    public TokenRefresher(String appName, Handler handler) {
        this.handler = handler;
        this.refreshTask = new TaskRunnable(this, appName);
    }
}
