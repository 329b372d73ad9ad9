// Stand-in for Room's obfuscated transaction executor step p (not served): a() runs the next queued task.
package androidx.room;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class p_2 {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor executor;

    public p_2(Executor executor) {
        this.executor = executor;
    }

    public synchronized void a() {
        Runnable next = queue.poll();
        if (next != null) {
            executor.execute(next);
        }
    }
}
