package app.listeners;

import app.futures.BaseFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A listener run when a future completes. Kind 2: the request's versioned future (target) takes
 * the outcome of the request chain's future (source).
 */
public final class DispatchRunnable implements Runnable {
    public final ListenableFuture source;
    public final BaseFuture target;

    public DispatchRunnable(int kind, Object owner, ListenableFuture source, BaseFuture target, boolean flag) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        target.setFrom(source);
    }
}
