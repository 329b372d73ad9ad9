package app.store;

import app.settings.SettingsProvider;
import app.settings.SettingsReader;

import com.google.firebase.installations.FirebaseInstallationsApi;

/** A component's store: its settings sources, the installation, the registry and the cache. */
public final class Store {
    public final SettingsProvider settingsProvider;
    public final FirebaseInstallationsApi installations;
    public final SettingsReader settingsReader;
    public final Registry registry;
    public final Cache cache;

    public Store(SettingsProvider settingsProvider, FirebaseInstallationsApi installations, SettingsReader settingsReader,
            Registry registry, Cache cache) {
        this.settingsProvider = settingsProvider;
        this.installations = installations;
        this.settingsReader = settingsReader;
        this.registry = registry;
        this.cache = cache;
    }
}
