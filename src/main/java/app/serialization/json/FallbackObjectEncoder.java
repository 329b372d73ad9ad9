package app.serialization.json;

import encoding.EncodingException;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/** Used when no encoder is registered for a type: such a value cannot be encoded. */
public final class FallbackObjectEncoder implements ObjectEncoder<Object> {
    @Override
    public void encode(Object value, ObjectEncoderContext context) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
