package futures;

import app.async.ActionRunnable;
import app.futures.BaseFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/** Completes when its input does (kind 26): cancelled with it, failed with its cause, else with null. */
public final class ChainedFuture extends BaseFuture {
    public volatile ListenableFuture inputFuture;

    public ChainedFuture() {
    }

    public ChainedFuture(ListenableFuture input, Executor executor) {
        this.inputFuture = input;
        input.addListener(new ActionRunnable(this, input, 26), executor);
    }
}
