/*
 * Turns a ResultReceiver callback into the outcome of a Task. Result code 1 resolves the task to
 * -1 and clears the owner's pending confirmation receiver, code 2 resolves it to 0, and any other
 * code fails it with error -100.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class DownloadResultReceiver extends ResultReceiver {
    public final TaskCompletionSource completionSource;
    public final AssetPackService owner;

    public DownloadResultReceiver(AssetPackService service, Handler handler, TaskCompletionSource completionSource) {
        super(handler);
        this.completionSource = completionSource;
        this.owner = service;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                // trySet* is used so that a second callback after the task is settled is ignored
                // instead of throwing.
                this.completionSource.trySetResult(-1);
                // Only code 1 detaches the receiver from the owning service. Code 2 and failures
                // leave it in place.
                this.owner.pendingConfirmation.receiver = null;
                return;
            case 2:
                this.completionSource.trySetResult(0);
                return;
            default:
                this.completionSource.trySetException(new AssetPackException(-100));
        }
    }
}
