package json;

import java.util.HashMap;

import app.serialization.json.FallbackObjectEncoder;

/** What a JSON writer is built with: encoders by type, the fallback encoder, and whether nulls are skipped. */
public final class JsonConfig {
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final FallbackObjectEncoder fallbackEncoder;
    public final boolean skipNulls;

    public JsonConfig(HashMap objectEncoders, HashMap valueEncoders, FallbackObjectEncoder fallbackEncoder, boolean skipNulls) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNulls = skipNulls;
    }
}
