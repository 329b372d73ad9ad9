package dispatch;

import app.sync.GuardedWork;

/** Runs guarded work one at a time and hands back its result. */
public final class TaskDispatcher {
    public synchronized Object submit(GuardedWork work) {
        return work.execute();
    }
}
