package transport;

import appcheck.remote.AppCheckTokenExchanger;

/** Publishes events through its transport; a forced send (ActionRunnable kind 23) uploads at once. */
public final class EventPublisher {
    public final AppCheckTokenExchanger transport;

    public EventPublisher(AppCheckTokenExchanger transport) {
        this.transport = transport;
    }
}
