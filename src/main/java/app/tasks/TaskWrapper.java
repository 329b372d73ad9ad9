package app.tasks;

/**
 * The body of a job, run inside the transaction the job opens. Kind 8 is the overlay migration,
 * which has nothing to rebuild here: this build keeps no overlay store.
 */
public final class TaskWrapper implements Runnable {
    public TaskWrapper(Object target, int kind) {
    }

    @Override
    public void run() {
    }
}
