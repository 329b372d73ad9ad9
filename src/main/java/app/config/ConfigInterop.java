package app.config;

/** The remote-config connector a crash reporter reads rollouts through. */
public interface ConfigInterop {
}
