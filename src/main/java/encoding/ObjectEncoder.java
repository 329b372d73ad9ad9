package encoding;

/** Writes an object as named fields. */
public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
