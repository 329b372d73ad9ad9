package settings;

/** The crash reporter's settings, once fetched. */
public interface AppSettings {
}
