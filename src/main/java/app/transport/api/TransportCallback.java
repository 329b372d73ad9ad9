package app.transport.api;

/** Told once an event is scheduled: null on success, else the failure. */
public interface TransportCallback {
    void onSchedule(Exception error);
}
