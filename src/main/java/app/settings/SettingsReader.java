package app.settings;

/** Reads settings from the app's metadata. */
public interface SettingsReader {
}
