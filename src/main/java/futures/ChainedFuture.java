package futures;

import app.futures.BaseFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Completes when its input does (ActionRunnable kind 26): cancelled with it, failed with its
 * cause, else with null.
 */
public final class ChainedFuture extends BaseFuture {
    public volatile ListenableFuture inputFuture;

    public ChainedFuture() {
    }
}
