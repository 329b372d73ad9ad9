package app.tasks;

/** A provider: each call produces the value it stands for. */
public interface ValueSource {
    Object produce();
}
