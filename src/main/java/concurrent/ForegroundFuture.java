/*
 * Extends BaseFuture with a setter that forwards to setFrom and a completion hook that records
 * cancellation by storing an ImmediateFuture in value.
 */
package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

import app.futures.BaseFuture;

/**
 * A settable future; once cancelled, value holds an ImmediateFuture.
 */
public class ForegroundFuture extends BaseFuture {
    public volatile Object value;

    public boolean setFuture(ListenableFuture future) {
        return super.setFrom(future);
    }

    @Override
    protected void afterDone() {
        if (isCancelled()) {
            value = new ImmediateFuture();
        }
    }
}
