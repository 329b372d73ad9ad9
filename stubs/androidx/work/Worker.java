// Stand-in for WorkManager's Worker (not served): a unit of work started for its result future.
package androidx.work;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class Worker {
    public abstract ListenableFuture<?> startWork();

    /** Only expedited work runs in the foreground, and such a worker must override this. */
    public Object getForegroundInfo() {
        throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
    }
}
