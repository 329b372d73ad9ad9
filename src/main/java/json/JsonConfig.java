package json;

import java.util.HashMap;

import app.serialization.json.FallbackObjectEncoder;

/** What a JSON writer is built with: encoders by type, the fallback encoder, and whether nulls are skipped. */
public final class JsonConfig {
    public final HashMap objectRules;
    public final HashMap valueRules;
    public final FallbackObjectEncoder fallback;
    public final boolean option;

    public JsonConfig(HashMap objectRules, HashMap valueRules, FallbackObjectEncoder fallback, boolean option) {
        this.objectRules = objectRules;
        this.valueRules = valueRules;
        this.fallback = fallback;
        this.option = option;
    }
}
