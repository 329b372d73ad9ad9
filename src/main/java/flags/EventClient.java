package flags;

import java.util.concurrent.Executor;

/** The analytics client: the service events go to and the worker that posts them there. */
public final class EventClient {
    /** Runs posted work on the analytics worker. */
    public static final class Scheduler {
        private final Executor worker;

        Scheduler(Executor worker) {
            this.worker = worker;
        }

        public void post(Runnable work) {
            worker.execute(work);
        }
    }

    public final FlagService service;
    private final Scheduler scheduler;

    public EventClient(FlagService service, Executor worker) {
        this.service = service;
        this.scheduler = new Scheduler(worker);
    }

    public Scheduler scheduler() {
        return scheduler;
    }
}
