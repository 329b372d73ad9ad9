package app.oblanex;

/**
 * Told when the set of packs has been updated.
 */
public interface PackUpdateListener {
    void onPacksUpdated();
}
