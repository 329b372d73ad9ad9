package app.worker;

/**
 * What a worker's work came to, such as "Success", "Failure" or "Retry".
 */
public class ResultPayload {
    public final String outcome;

    public ResultPayload(String outcome) {
        this.outcome = outcome;
    }

    @Override
    public String toString() {
        return outcome;
    }
}
