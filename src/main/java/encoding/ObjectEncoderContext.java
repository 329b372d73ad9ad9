/*
 * Each add method writes one named field and returns a context, so calls chain as
 * addInt(...).addObject(...); any write may throw IOException.
 */
package encoding;

import java.io.IOException;

/** Where an ObjectEncoder writes the fields of an object. */
public interface ObjectEncoderContext {
    ObjectEncoderContext addBoolean(FieldDescriptor field, boolean value) throws IOException;

    ObjectEncoderContext addInt(FieldDescriptor field, int value) throws IOException;

    ObjectEncoderContext addLong(FieldDescriptor field, long value) throws IOException;

    ObjectEncoderContext addDouble(FieldDescriptor field, double value) throws IOException;

    ObjectEncoderContext addObject(FieldDescriptor field, Object value) throws IOException;
}
