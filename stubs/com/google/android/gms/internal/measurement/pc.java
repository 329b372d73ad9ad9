// Stand-in for measurement's fusing callable: holds a callable (b) and its executor (c) until run.
package com.google.android.gms.internal.measurement;

import app.futures.FutureCallable;

import java.util.concurrent.Executor;

public final class pc implements Runnable {
    public volatile FutureCallable b;
    public volatile Executor c;

    /** Run once the shared result is done: later requests use that result, not the callable. */
    @Override
    public void run() {
        b = null;
        c = null;
    }
}
