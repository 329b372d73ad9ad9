package app.dispatch;

/** Receives a dispatched result. */
public interface ResultCallback {
    void onResult(Object result);
}
