package app.settings;

/** A source of settings. */
public interface SettingsProvider {
}
