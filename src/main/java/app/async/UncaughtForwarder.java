/*
 * Forwards every uncaught exception from threads using this handler to the owner's queue through
 * panic, ignoring which thread threw it.
 */
package app.async;

public final class UncaughtForwarder implements Thread.UncaughtExceptionHandler {
    public final AsyncQueueHost owner;

    public UncaughtForwarder(AsyncQueueHost owner) {
        this.owner = owner;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Forward uncaught exceptions to the owner's queue.
        owner.queue.panic(e);
    }
}
