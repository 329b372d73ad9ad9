package app.settings;

import app.runtime.ExecutionContext;
import app.store.Sink;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;

/** The settings of one app: where they come from and where they are kept. */
public final class SettingsStore {
    public final FirebaseApp app;
    public final FirebaseInstallationsApi installations;
    public final Sink sink;
    public final SettingsCache cache;
    public final ExecutionContext executionContext;

    public SettingsStore(FirebaseApp app, FirebaseInstallationsApi installations, Sink sink, SettingsCache cache,
            ExecutionContext executionContext) {
        this.app = app;
        this.installations = installations;
        this.sink = sink;
        this.cache = cache;
        this.executionContext = executionContext;
    }
}
