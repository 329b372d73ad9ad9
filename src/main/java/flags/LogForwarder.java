package flags;

/** Forwards log lines to the analytics service a. */
public final class LogForwarder {
    public final Object a;

    public LogForwarder(Object service) {
        this.a = service;
    }
}
