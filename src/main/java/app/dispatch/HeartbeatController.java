package app.dispatch;

/** Tells which heartbeat is due: 1 none, 2 SDK, 3 global, 4 combined. */
public interface HeartbeatController {
    int getHeartbeatCode();
}
