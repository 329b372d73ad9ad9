package app.oblanex;

/**
 * Corrects a pack status reported by the service with what is stored locally.
 */
public interface ExtractionCallback {
    int adjustStatus(int status, String packName);
}
