package app.tasks;

/** Supplies a value on request. */
public interface LazySupplier {
    Object supply();
}
