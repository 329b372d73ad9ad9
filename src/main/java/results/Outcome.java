package results;

/** The end of a piece of work: whether it succeeded, and what it gave. */
public final class Outcome {
    public final boolean success;
    public final Object value;

    public Outcome(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }
}
