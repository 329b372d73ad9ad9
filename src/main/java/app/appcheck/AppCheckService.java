package app.appcheck;

/** The App Check service other components bind to: it tells its listeners of each new token. */
public interface AppCheckService {
    void addAppCheckTokenListener(AppCheckTokenListener listener);
}
