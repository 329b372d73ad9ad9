package app.sync;

/** A unit of work run under a guard (such as a database transaction); its result is handed back. */
public interface GuardedWork {
    Object execute();
}
