package work;

/** A worker's result saying the work failed for good. */
public final class FailureResult {
    @Override
    public String toString() {
        return "Failure";
    }
}
