package app.remote;

import java.util.HashMap;

/** What a target collected since its last snapshot: pending responses and document changes. */
public final class TargetState {
    public int pendingResponses;
    public final HashMap documentChanges = new HashMap();
    public boolean hasChanges;
}
