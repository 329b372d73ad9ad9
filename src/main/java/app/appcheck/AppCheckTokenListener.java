package app.appcheck;

/** Told of each new App Check token. */
public interface AppCheckTokenListener {
    void onAppCheckTokenChanged(AppCheckToken result);
}
