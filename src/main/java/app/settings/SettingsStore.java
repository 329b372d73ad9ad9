/*
 * Built from an app, its installations API, a sink, a settings cache and an execution context; the
 * constructor stores none of them.
 */
package app.settings;

import app.runtime.ExecutionContext;
import app.store.Sink;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;

/** The settings of one app. */
public final class SettingsStore {
    public SettingsStore(FirebaseApp app, FirebaseInstallationsApi installations, Sink sink, SettingsCache cache,
            ExecutionContext executionContext) {
    }
}
