package app.config;

/** The registry of an SDK's components. */
public class ComponentRegistry {
}
