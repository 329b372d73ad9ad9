package errors;

/** A failure handed to an {@link ErrorHandler}. */
public class FailureException extends Exception {
}
