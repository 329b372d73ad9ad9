// Stand-in for a measurement-internal wrapped async callable: calls the callable it wraps.
package com.google.android.gms.internal.measurement;

import app.futures.FutureCallable;

import com.google.common.util.concurrent.ListenableFuture;

public final class f5_2 implements FutureCallable {
    private final FutureCallable callable;

    f5_2(FutureCallable callable) {
        this.callable = callable;
    }

    @Override
    public ListenableFuture call() throws Exception {
        return callable.call();
    }
}
