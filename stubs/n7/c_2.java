// Stand-in for gRPC's CallOptions (obfuscated, not served): immutable options, executor and
// credentials; b() starts a builder (t20) from existing options.
package n7;

import com.google.android.gms.internal.ads.t20;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Unlike gRPC's CallOptions, this stub carries no deadline, authority, compressor name or
 * wait-for-ready flag.
 */
public final class c_2 {
    public static final c_2 i = new c_2(new t20());
    public final Map<Object, Object> options;
    public final Executor executor;
    public final Object credentials;

    public c_2(t20 builder) {
        this.options = builder.a == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(builder.a));
        this.executor = (Executor) builder.c;
        this.credentials = builder.d;
    }

    public static t20 b(c_2 options) {
        t20 builder = new t20();
        builder.a = new HashMap<>(options.options);
        builder.c = options.executor;
        builder.d = options.credentials;
        return builder;
    }

    public c_2 c(Object key, Object value) {
        t20 builder = b(this);
        builder.a.put(key, value);
        return new c_2(builder);
    }
}
