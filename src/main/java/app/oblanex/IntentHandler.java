package app.oblanex;

import android.content.Intent;

/**
 * Hands intents from the asset pack service on to its delegate.
 */
public final class IntentHandler {
    public static final com.google.firebase.crashlytics.internal.common.x_2 logger = new com.google.firebase.crashlytics.internal.common.x_2("AssetPackIntentHandler", 2);
    public final Delegate delegate;

    public IntentHandler(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void handle(Intent intent);
    }
}
