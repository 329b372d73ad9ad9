package flags;

/** Forwards log lines to the analytics service. */
public final class LogForwarder {
    public final Object service;

    public LogForwarder(Object service) {
        this.service = service;
    }
}
