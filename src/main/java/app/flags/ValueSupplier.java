package app.flags;

/** Supplies one value, such as a flag's current value. */
public interface ValueSupplier {
    Object getValue();
}
