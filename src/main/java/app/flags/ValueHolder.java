package app.flags;

/** Holds a value that may change; readers always see the current one. */
public final class ValueHolder {
    public volatile Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
