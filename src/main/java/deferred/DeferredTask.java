package deferred;

/** A task whose body runs when execute() is called. */
public final class DeferredTask {
    private final Runnable body;

    public DeferredTask(Runnable body) {
        this.body = body;
    }

    public void execute() {
        body.run();
    }
}
