package async;

/** Marks a slot whose value is not set yet. */
public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();

    private Sentinel() {
    }
}
