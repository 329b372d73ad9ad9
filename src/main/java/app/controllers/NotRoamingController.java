/*
 * Blocks work that asks for network type 3 whenever the network is down or roaming; only a
 * connected, non-roaming state lets it run.
 */
package app.controllers;

import app.model.WorkSpec;
import app.trackers.ConstraintTracker;
import app.trackers.NetworkState;

/** Work that needs a network that is not roaming. */
public final class NotRoamingController extends AbstractConstraintController {
    public NotRoamingController(ConstraintTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == 3;
    }

    @Override
    public boolean isConstrained(Object state) {
        // Expects a NetworkState; any other state throws ClassCastException.
        return !((NetworkState) state).connected || ((NetworkState) state).roaming;
    }
}
