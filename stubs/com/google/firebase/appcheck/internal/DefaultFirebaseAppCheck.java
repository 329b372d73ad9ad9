// Stand-in for Firebase App Check's DefaultFirebaseAppCheck (not served): it fetches tokens from
// the app's provider, keeps the last one and hands each new one to the token listeners.
package com.google.firebase.appcheck.internal;

import app.appcheck.AppCheckService;
import app.appcheck.AppCheckTokenListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.heartbeatinfo.HeartBeatController;
import com.google.firebase.inject.Provider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultFirebaseAppCheck extends FirebaseAppCheck implements AppCheckService {
    private final FirebaseApp app;
    private final List<AppCheckTokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    // Where tokens come from, e.g. the debug provider (app.appcheck.AppCheckTokenProvider).
    public AppCheckProvider provider;
    public volatile AppCheckToken token;

    public DefaultFirebaseAppCheck(FirebaseApp app) {
        this.app = app;
    }

    public Provider<HeartBeatController> getHeartbeatControllerProvider() {
        return () -> app.get(HeartBeatController.class);
    }

    public Task<AppCheckToken> fetchTokenFromProvider() {
        return provider.getToken().onSuccessTask(Runnable::run, token -> {
            // The token is kept only in memory here, while Firebase's class also saves it to local
            // storage.
            b(this, token);
            for (AppCheckTokenListener listener : tokenListeners) {
                listener.onAppCheckTokenChanged(new app.appcheck.AppCheckToken(token.getToken(), null));
            }
            return Tasks.forResult(token);
        });
    }

    @Override
    public void addAppCheckTokenListener(AppCheckTokenListener listener) {
        tokenListeners.add(listener);
    }

    public static void b(DefaultFirebaseAppCheck appCheck, AppCheckToken token) {
        appCheck.token = token;
    }
}
