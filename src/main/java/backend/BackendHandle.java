package backend;

/** A handle on the backend current when it was made. */
public final class BackendHandle {
    public final Backend backend;

    public BackendHandle(Backend backend) {
        this.backend = backend;
    }
}
