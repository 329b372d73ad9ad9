/*
 * Decides, per constraint kind, whether a work spec asks for that constraint and whether the
 * tracker's latest state blocks it. Kinds 0, 1 and 4 read a boolean spec flag and a Boolean state;
 * kinds 2 and 3 match the required network type and read a NetworkState.
 */
package app.controllers;

import app.model.WorkSpec;
import app.trackers.ConstraintTracker;
import app.trackers.NetworkState;

/**
 * The constraint picked by kind: 0 charging, 1 battery not low, 2 network connected, 3 metered
 * network, 4 storage not low.
 */
public final class ConstraintController extends AbstractConstraintController {
    public final int kind;

    public ConstraintController(ConstraintTracker tracker, int kind) {
        super(tracker);
        this.kind = kind;
    }

    /**
     * Defaults to kind 1, battery not low.
     */
    public ConstraintController(ConstraintTracker tracker) {
        this(tracker, 1);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        switch (kind) {
            case 0:
                return workSpec.requiresCharging;
            case 1:
                return workSpec.requiresBatteryNotLow;
            case 2:
                return workSpec.requiredNetworkType == 1;
            case 3:
                return workSpec.requiredNetworkType == 4;
            default:
                return workSpec.requiresStorageNotLow;
        }
    }

    @Override
    public boolean isConstrained(Object state) {
        switch (kind) {
            case 2:
                return !((NetworkState) state).connected;
            case 3:
                // Metered kind is blocked unless the network is both connected and metered; for
                // example, connected but unmetered gives true.
                return !((NetworkState) state).connected || !((NetworkState) state).metered;
            default:
                return !(Boolean) state;
        }
    }
}
