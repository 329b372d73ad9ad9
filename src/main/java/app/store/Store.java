/*
 * Built from a settings provider, an installations API, a settings reader, a registry and a cache;
 * the constructor keeps none of them.
 */
package app.store;

import app.settings.SettingsProvider;
import app.settings.SettingsReader;

import com.google.firebase.installations.FirebaseInstallationsApi;

/** A component's store. */
public final class Store {
    public Store(SettingsProvider settingsProvider, FirebaseInstallationsApi installations, SettingsReader settingsReader,
            Registry registry, Cache cache) {
    }
}
