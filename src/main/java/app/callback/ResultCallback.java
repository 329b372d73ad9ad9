package app.callback;

/** Receives the result of a finished call. */
public interface ResultCallback {
    void invoke(Object result);
}
