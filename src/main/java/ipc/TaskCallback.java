package ipc;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The binder a remote service answers a call through: the status code it sends (0 for success)
 * completes the task.
 */
public final class TaskCallback extends Binder {
    private final TaskCompletionSource source;

    public TaskCallback(int kind, TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        int statusCode = data.readInt();
        if (statusCode == 0) {
            source.trySetResult(null);
        } else {
            source.trySetException(new ApiException(new Status(statusCode)));
        }
        return true;
    }
}
