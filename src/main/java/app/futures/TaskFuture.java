package app.futures;

/** A future that takes its value from its runner when run. */
public final class TaskFuture extends ResultFuture implements Runnable {
    public CallableRunner runner;

    @Override
    public void run() {
        CallableRunner current = this.runner;
        if (current != null) {
            this.runner = null;
            current.run();
        }
    }
}
