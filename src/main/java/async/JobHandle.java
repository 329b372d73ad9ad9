package async;

/** A running job. */
public interface JobHandle {
}
