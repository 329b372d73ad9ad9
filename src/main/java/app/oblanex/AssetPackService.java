package app.oblanex;

import android.os.ResultReceiver;

import com.google.firebase.inject.Provider;

/**
 * The asset pack service's parts: the pack provider, the file store, the executor callbacks run on,
 * and the receiver of a pending confirmation dialog.
 */
public final class AssetPackService {
    public static final com.google.firebase.crashlytics.internal.common.x_2 logger = new com.google.firebase.crashlytics.internal.common.x_2("AssetPackServiceImpl", 2);
    public final FileStore fileStore;
    public final Provider packProvider;
    public final Provider callbackExecutor;
    public final PendingConfirmation pendingConfirmation = new PendingConfirmation();

    public AssetPackService(FileStore fileStore, Provider packProvider, Provider callbackExecutor) {
        this.fileStore = fileStore;
        this.packProvider = packProvider;
        this.callbackExecutor = callbackExecutor;
    }

    public static final class PendingConfirmation {
        public ResultReceiver receiver;
    }
}
