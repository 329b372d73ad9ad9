// Stand-in for measurement's fallback adapter: on failure, starts the callable on the executor.
package com.google.android.gms.internal.measurement;

import app.futures.FutureCallable;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class vc implements AsyncFunction {
    private final Executor executor;
    private final FutureCallable callable;

    public vc(int kind, Executor executor, FutureCallable callable) {
        this.executor = executor;
        this.callable = callable;
    }

    @Override
    public ListenableFuture apply(Object failure) {
        return Futures.submitAsync(callable::call, executor);
    }
}
