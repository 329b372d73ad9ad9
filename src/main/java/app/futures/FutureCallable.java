package app.futures;

import com.google.common.util.concurrent.ListenableFuture;

/** Starts an asynchronous computation and returns its future. */
public interface FutureCallable {
    ListenableFuture call() throws Exception;
}
