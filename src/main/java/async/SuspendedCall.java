package async;

/** A suspended call waiting for a result: resumed with it, or cancelled. */
public interface SuspendedCall {
    void resumeWith(Object result);

    void cancel(Throwable cause);
}
