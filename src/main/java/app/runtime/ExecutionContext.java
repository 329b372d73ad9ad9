package app.runtime;

/** Where background work of a component runs. */
public interface ExecutionContext {
}
