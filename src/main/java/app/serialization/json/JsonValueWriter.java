/*
 * Encodes objects to JSON through an Android JsonWriter, choosing the output form from the runtime
 * type. The checks run in order: null, numbers, collections, string-keyed maps, registered object
 * and value encoders, enums, byte arrays as Base64 and other arrays as JSON arrays, with a
 * fallback encoder last. Registered encoders receive this object as their context and call its add
 * and write methods back, so nested values recurse through writeField and writeValue. skipNulls
 * decides whether null fields are dropped or written as null.
 */
package app.serialization.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import encoding.ValueEncoderContext;

import util.Assertions;

public final class JsonValueWriter implements encoding.ObjectEncoderContext, ValueEncoderContext {
    public final JsonWriter jsonWriter;
    public final Writer out;
    /**
     * Keyed by exact class and consulted in writeValue only after the built-in number, collection
     * and map cases.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final encoding.ObjectEncoder fallbackEncoder;
    /**
     * Set true in the constructor and not changed anywhere in this class, so ensureActive passes
     * on every call here.
     */
    public final boolean active;
    public final boolean skipNulls;

    public JsonValueWriter(Writer writer, HashMap objectEncoders, HashMap valueEncoders, FallbackObjectEncoder fallbackEncoder, boolean skipNulls) {
        active = true;
        jsonWriter = new JsonWriter(writer);
        out = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNulls = skipNulls;
    }

    /**
     * The add methods emit a name and then a value, so they need an open JSON object on the
     * JsonWriter, such as the one writeValue opens around an object encoder.
     */
    @Override public final encoding.ObjectEncoderContext addBoolean(encoding.FieldDescriptor field, boolean value) throws IOException {
        String name = field.name;
        ensureActive();
        JsonWriter w = jsonWriter;
        w.name(name);
        ensureActive();
        w.value(value);
        return this;
    }

    @Override public final encoding.ObjectEncoderContext addInt(encoding.FieldDescriptor field, int value) throws IOException {
        String name = field.name;
        ensureActive();
        JsonWriter w = jsonWriter;
        w.name(name);
        ensureActive();
        w.value(value);
        return this;
    }

    @Override public final encoding.ObjectEncoderContext addLong(encoding.FieldDescriptor field, long value) throws IOException {
        String name = field.name;
        ensureActive();
        JsonWriter w = jsonWriter;
        w.name(name);
        ensureActive();
        w.value(value);
        return this;
    }

    @Override public final encoding.ObjectEncoderContext addDouble(encoding.FieldDescriptor field, double value) throws IOException {
        String name = field.name;
        ensureActive();
        JsonWriter w = jsonWriter;
        w.name(name);
        ensureActive();
        w.value(value);
        return this;
    }

    /**
     * Writes a bare value with no name, which fits value encoders, since writeValue calls them
     * without opening an object.
     */
    @Override public final ValueEncoderContext writeString(String value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override public final ValueEncoderContext writeBoolean(boolean value) throws IOException {
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override public final encoding.ObjectEncoderContext addObject(encoding.FieldDescriptor field, Object value) throws IOException {
        // Null handling follows skipNulls through writeField.
        writeField(value, field.name);
        return this;
    }

    /**
     * A Number is written directly before any encoder map is consulted, so an encoder registered
     * for Integer is never used here.
     */
    public final JsonValueWriter writeValue(Object value) throws IOException {
        JsonWriter w = jsonWriter;
        if (value == null) {
            w.nullValue();
            return this;
        } else if (value instanceof Number) {
            w.value((Number) value);
            return this;
        } else if (!value.getClass().isArray()) {
            if (value instanceof Collection) {
                Collection collection = (Collection) value;
                w.beginArray();
                for (Object item : collection) {
                    writeValue(item);
                }
                w.endArray();
                return this;
            } else if (value instanceof Map) {
                Map map = (Map) value;
                w.beginObject();
                // Each entry goes through writeField, so with skipNulls an entry whose value is
                // null is omitted entirely.
                for (Object entryObj : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObj;
                    Object keyObj = entry.getKey();
                    try {
                        // A non-String key fails this cast and becomes an EncodingException naming
                        // the key and its class; keys are never converted with toString.
                        String key = (String) keyObj;
                        writeField(entry.getValue(), key);
                    } catch (ClassCastException cause) {
                        throw new encoding.EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", keyObj, keyObj.getClass()), cause);
                    }
                }
                w.endObject();
                return this;
            } else {
                Class cls = value.getClass();
                // Lookup is by exact class, so a subclass of a registered type does not match and
                // falls through to the value-encoder, enum and fallback checks.
                encoding.Encoder objEncoder = (encoding.ObjectEncoder) objectEncoders.get(cls);
                if (objEncoder != null) {
                    w.beginObject();
                    objEncoder.encode(value, this);
                    w.endObject();
                    return this;
                } else {
                    encoding.Encoder valEncoder = (encoding.ValueEncoder) valueEncoders.get(value.getClass());
                    if (valEncoder != null) {
                        // A value encoder is not wrapped in braces, so whatever it writes through
                        // writeString or writeBoolean stands as the value itself.
                        valEncoder.encode(value, this);
                        return this;
                    } else if (value instanceof Enum) {
                        // An enum implementing NumberedEnum is written as its number, and any
                        // other enum as its constant name. For example, a constant RED whose
                        // getNumber gives 3 writes 3 in the first case and "RED" in the second.
                        if (value instanceof NumberedEnum) {
                            int num = ((NumberedEnum) value).getNumber();
                            ensureActive();
                            w.value(num);
                            return this;
                        } else {
                            String name = ((Enum) value).name();
                            ensureActive();
                            w.value(name);
                            return this;
                        }
                    } else {
                        // Anything that is not an enum and has no registered encoder is handed to
                        // the fallback encoder inside a JSON object.
                        w.beginObject();
                        fallbackEncoder.encode(value, this);
                        w.endObject();
                        return this;
                    }
                }
            }
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            ensureActive();
            // NO_WRAP keeps the Base64 text on one line; the bytes 1, 2, 3 become "AQID".
            w.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
            return this;
        } else {
            w.beginArray();
            // int, long, double and boolean arrays write their elements directly, while Object and
            // Number arrays recurse through writeValue so each element gets full type dispatch.
            if (value instanceof int[]) {
                int[] arr = (int[]) value;
                for (int i : arr) {
                    w.value(i);
                }
            } else if (value instanceof long[]) {
                long[] arr = (long[]) value;
                for (long i : arr) {
                    ensureActive();
                    w.value(i);
                }
            } else if (value instanceof double[]) {
                double[] arr = (double[]) value;
                for (double i : arr) {
                    w.value(i);
                }
            } else if (value instanceof boolean[]) {
                boolean[] arr = (boolean[]) value;
                for (boolean i : arr) {
                    w.value(i);
                }
            } else if (!(value instanceof Number[])) {
                Object[] arr = (Object[]) value;
                for (Object i : arr) {
                    writeValue(i);
                }
            } else {
                Number[] arr = (Number[]) value;
                for (Number i : arr) {
                    writeValue(i);
                }
            }
            w.endArray();
            return this;
        }
    }

    public final JsonValueWriter writeField(Object value, String key) throws IOException {
        JsonWriter w = jsonWriter;
        // With skipNulls set, a null value writes neither name nor value; otherwise the name is
        // always written and a null becomes JSON null.
        if (skipNulls) {
            if (value == null) {
                return this;
            } else {
                ensureActive();
                w.name(key);
                return writeValue(value);
            }
        } else {
            ensureActive();
            w.name(key);
            if (value == null) {
                w.nullValue();
                return this;
            } else {
                return writeValue(value);
            }
        }
    }

    /** Flushes the JSON written so far into out. */
    public final void finish() throws IOException {
        ensureActive();
        jsonWriter.flush();
    }

    public final void ensureActive() {
        // Called before most writes; throws through Assertions.illegalState whenever active is
        // false.
        if (!active) {
            Assertions.illegalState("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
