package lazy;

/** Provides an instance on each call. */
public interface InstanceSource extends ValueSource {
}
