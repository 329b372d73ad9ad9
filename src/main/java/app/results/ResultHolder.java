package app.results;

/** A result or the exception that took its place. */
public final class ResultHolder {
    public final Object value;
    public final Exception error;

    public ResultHolder(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }
}
