package app.settings;

/** The cached remote settings. */
public interface SettingsCache {
}
