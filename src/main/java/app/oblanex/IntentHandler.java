package app.oblanex;

import android.content.Intent;

/**
 * Hands intents from the asset pack service on to its delegate.
 */
public final class IntentHandler {
    public final Delegate delegate;

    public IntentHandler(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void handle(Intent intent);
    }
}
