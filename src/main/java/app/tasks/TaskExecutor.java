package app.tasks;

/**
 * A lazy value: the source is asked once, on the first produce(), and its value is kept for every
 * later call.
 */
public final class TaskExecutor implements ValueSource {
    private static final Object UNSET = new Object();
    private ValueSource source;
    private volatile Object value = UNSET;

    public TaskExecutor(ValueSource source) {
        this.source = source;
    }

    @Override
    public Object produce() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = source.produce();
                    value = result;
                    source = null;
                }
            }
        }
        return result;
    }
}
