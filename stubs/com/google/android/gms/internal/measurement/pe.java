// Stand-in for measurement's recovery step: asks the RequestBuilder again for the given version.
package com.google.android.gms.internal.measurement;

import app.futures.FutureCallable;
import app.request.RequestBuilder;

import com.google.common.util.concurrent.ListenableFuture;

public final class pe implements FutureCallable {
    private final RequestBuilder owner;
    private final int version;

    public pe(RequestBuilder owner, int version) {
        this.owner = owner;
        this.version = version;
    }

    @Override
    public ListenableFuture call() {
        return owner.getNextFuture(version);
    }
}
