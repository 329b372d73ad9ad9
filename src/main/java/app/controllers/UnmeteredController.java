/*
 * Blocks work that asks for network type 2 whenever the network is down or metered; only a
 * connected, unmetered state lets it run.
 */
package app.controllers;

import app.model.WorkSpec;
import app.trackers.ConstraintTracker;
import app.trackers.NetworkState;

/** Work that needs an unmetered network. */
public final class UnmeteredController extends AbstractConstraintController {
    public UnmeteredController(ConstraintTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == 2;
    }

    @Override
    public boolean isConstrained(Object state) {
        // Connected but metered gives true, so the work waits.
        return !((NetworkState) state).connected || ((NetworkState) state).metered;
    }
}
