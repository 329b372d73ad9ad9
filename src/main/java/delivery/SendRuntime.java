/*
 * Holds one process-wide runtime that initialize() sets and getInstance() returns; getInstance()
 * throws IllegalStateException until initialize() has run.
 */
package delivery;

/** The process-wide transport runtime and its uploader. */
public final class SendRuntime {
    private static volatile SendRuntime instance;
    public final Uploader uploader;

    public SendRuntime(Uploader uploader) {
        this.uploader = uploader;
    }

    public static void initialize(SendRuntime runtime) {
        instance = runtime;
    }

    public static SendRuntime getInstance() {
        // Reads the volatile field once, so the null check and the return see the same runtime.
        SendRuntime runtime = instance;
        if (runtime == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return runtime;
    }
}
