/*
 * Holds one connectivity reading as three final flags set once in the constructor, so a reading
 * never changes after it is made.
 */
package app.trackers;

/** The network state the connectivity tracker reads. */
public final class NetworkState {
    public final boolean connected;
    public final boolean metered;
    public final boolean roaming;

    public NetworkState(boolean connected, boolean metered, boolean roaming) {
        this.connected = connected;
        this.metered = metered;
        this.roaming = roaming;
    }
}
