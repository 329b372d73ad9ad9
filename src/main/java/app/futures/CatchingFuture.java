package app.futures;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/**
 * Mirrors input; if input fails with exceptionType, the fallback is applied to the failure on the
 * executor and its future is mirrored instead.
 */
public final class CatchingFuture extends ResultFuture {
    public static CatchingFuture create(ListenableFuture input, Class exceptionType, AsyncFunction fallback, Executor executor) {
        CatchingFuture future = new CatchingFuture();
        future.setFrom(Futures.catchingAsync(input, exceptionType, fallback, executor));
        return future;
    }
}
