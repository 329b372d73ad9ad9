package app.oblanex;

/**
 * Holds the pack storage that pack statuses are checked against.
 */
public final class StorageHolder {
    public final PackStorage storage;

    public StorageHolder(PackStorage storage) {
        this.storage = storage;
    }
}
