package app.dispatch;

/** Hands its result to each callback it dispatches to. */
public final class ResultDispatcher {
    public final Object result;

    public ResultDispatcher(Object result) {
        this.result = result;
    }

    public void dispatch(ResultCallback callback) {
        callback.onResult(result);
    }
}
