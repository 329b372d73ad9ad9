package app.config2;

/** Provides a configuration value on request. */
public interface ConfigSource {
    Object get();
}
