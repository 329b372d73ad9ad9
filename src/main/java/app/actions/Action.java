package app.actions;

/** A piece of work handed to a thread to run. */
public interface Action extends Runnable {
}
