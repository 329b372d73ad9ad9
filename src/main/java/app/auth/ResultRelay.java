package app.auth;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.results.ResultHolder;

/** Hands a held result on to the task waiting for it. */
public final class ResultRelay {
    public final TaskCompletionSource source;

    public ResultRelay(TaskCompletionSource source) {
        this.source = source;
    }

    public static void relay(ResultRelay relay, ResultHolder holder) {
        if (holder.error != null) {
            relay.source.trySetException(holder.error);
        } else {
            relay.source.trySetResult(holder.value);
        }
    }
}
