package app.oblanex;

import android.content.Context;

/**
 * The asset pack manager: its listeners get every pack state, and a session update starts the
 * pending extraction.
 */
public final class AssetPackManager extends AssetPackStateNotifier {
    public final ExtractionRegistry pendingExtraction;
    public final ExtractorSessionStore sessionStore;

    public AssetPackManager(Context context, FileStore fileStore, AssetPackService service, ExtractionRegistry pendingExtraction, PackStatusHolder statusHolder) {
        this.pendingExtraction = pendingExtraction;
        this.sessionStore = statusHolder.sessionStore;
    }
}
