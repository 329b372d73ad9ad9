package app.controllers;

import app.model.WorkSpec;
import app.trackers.ConstraintTracker;

/** One work constraint: whether a spec asks for it, and whether a tracker state blocks it. */
public abstract class AbstractConstraintController {
    public final ConstraintTracker tracker;

    protected AbstractConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    public abstract boolean hasConstraint(WorkSpec workSpec);

    public abstract boolean isConstrained(Object state);
}
