package app.tasks;

/** A supplier whose value can also be read with get(). */
public interface ValueSupplier extends LazySupplier {
    Object get();
}
