package app.heartbeat;

/** Heartbeat information provided to requests (read through app.dispatch.HeartbeatController). */
public interface HeartbeatInfo {
}
