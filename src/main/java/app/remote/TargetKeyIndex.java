/*
 * Keeps one KeySet per target id, made empty on first lookup.
 */
package app.remote;

import java.util.HashMap;

import app.sorted.KeySet;

/** The document keys each target already holds locally. */
public final class TargetKeyIndex {
    private final HashMap byTarget = new HashMap();

    /**
     * Synchronized so that two threads asking about a new target get the same set, which is
     * returned live.
     */
    public synchronized KeySet keysForTarget(int targetId) {
        KeySet keys = (KeySet) byTarget.get(targetId);
        if (keys == null) {
            keys = new KeySet();
            byTarget.put(targetId, keys);
        }
        return keys;
    }
}
