/*
 * Hands out App Check tokens once a start-up task has produced a debug secret. An injected secret
 * completes that task at once; otherwise a runnable on the init executor receives the completion
 * source. Both token methods chain two success steps on that task, using the main executor.
 */
package app.appcheck;

import app.async.ActionRunnable;

import appcheck.remote.AppCheckTokenExchanger;

import com.google.android.gms.internal.ads.u0_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.debug.InternalDebugSecretProvider;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.w_2;
import com.unity3d.ads.adplayer.c_2;

import java.util.concurrent.Executor;

import common.Checks;

public final class AppCheckTokenProvider implements AppCheckProvider {

    public final Task initTask;
    public final AppCheckTokenExchanger appCheckHelper;
    public final Executor executor;
    public final u0_2 backoff;
    public final Executor blockingExecutor;

    public AppCheckTokenProvider(FirebaseApp app, Provider appCheckProvider, Executor executor, Executor initExecutor, Executor blockingExecutor) {
        Checks.checkNotNull(app);
        appCheckHelper = new AppCheckTokenExchanger(app);
        this.executor = executor;
        this.blockingExecutor = blockingExecutor;
        backoff = new u0_2(2);
        String debugSecret = null;
        // A null from the provider leaves debugSecret null, which sends initialisation to
        // initExecutor below.
        if (appCheckProvider.get() != null) {
            debugSecret = ((InternalDebugSecretProvider) appCheckProvider.get()).getDebugSecret();
        }
        TaskCompletionSource source = new TaskCompletionSource<>();
        if (debugSecret != null) {
            // A preset debug secret is used as it is.
            source.setResult(debugSecret);
        } else {
            // initTask stays pending until this runnable, or anything else holding source, sets a
            // result or an error.
            initExecutor.execute(new ActionRunnable(app, source, 28));
        }
        initTask = source.getTask();
    }

    /**
     * Differs from getToken only in the true flag given to w_2. If initTask fails, neither chained
     * step runs and the returned task fails too.
     */
    @Override public final Task getLimitedUseToken() {
        Task exchange = initTask.onSuccessTask(executor, new w_2(this, true, 1));
        return exchange.onSuccessTask(executor, new c_2(12));
    }

    @Override public final Task getToken() {
        Task exchange = initTask.onSuccessTask(executor, new w_2(this, false, 1));
        return exchange.onSuccessTask(executor, new c_2(12));
    }
}
