// Stand-in for an obfuscated Play services runnable (not served): a job over a target and an id.
package com.google.android.gms.internal.ads;

import app.oblanex.ExtractorSessionStore;
import app.oblanex.ResultSupplier;
import app.futures.FutureCallable;
import app.request.RequestBuilder;

import com.google.common.util.concurrent.ListenableFuture;

public final class b5_2 implements ResultSupplier, FutureCallable {
    public final Object target;
    public final int id;

    public b5_2(Object target, int id, int kind) {
        this.target = target;
        this.id = id;
    }

    @Override
    public Object compute() {
        // Kind 14: drops a finished extraction session; an unknown id throws from getSession.
        ExtractorSessionStore store = (ExtractorSessionStore) target;
        store.getSession(id);
        store.sessions.remove(id);
        return null;
    }

    @Override
    public ListenableFuture call() {
        // Kind 11: the next future of the RequestBuilder in target for the version in id.
        return ((RequestBuilder) target).getNextFuture(id);
    }
}
