package work;

/** A worker's result asking to be run again later. */
public final class RetryResult {
    @Override
    public String toString() {
        return "Retry";
    }
}
