package app.oblanex;

/** Holds the extraction sessions whose status the service reports. */
public final class PackStatusHolder {
    public final ExtractorSessionStore sessionStore;

    public PackStatusHolder(ExtractorSessionStore sessionStore) {
        this.sessionStore = sessionStore;
    }
}
