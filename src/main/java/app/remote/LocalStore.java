package app.remote;

import java.util.HashMap;

/** The local view of the targets (id to QueryData) and of the keys each one holds. */
public final class LocalStore {
    public final HashMap targets = new HashMap();
    public final TargetKeyIndex keyIndex = new TargetKeyIndex();
}
