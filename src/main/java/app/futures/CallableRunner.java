package app.futures;

/** Calls a FutureCallable once and makes the task mirror the future it returns, or its failure. */
public final class CallableRunner implements Runnable {
    public final TaskFuture task;
    public final FutureCallable callable;

    public CallableRunner(TaskFuture task, FutureCallable callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public void run() {
        if (task.isDone()) {
            return;
        }
        try {
            task.setFrom(callable.call());
        } catch (Throwable failure) {
            task.setException(failure);
        }
    }
}
