package encoding;

import java.io.IOException;

/** Writes a value into an encoder context. */
public interface Encoder<T, C> {
    void encode(T value, C context) throws IOException;
}
