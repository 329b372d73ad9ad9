package errors;

/** Handles a failure; rethrow never returns normally. */
public interface ErrorHandler {
    Object rethrow(FailureException exception);
}
