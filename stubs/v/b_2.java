// Stand-in for AndroidX DataStore's MutablePreferences (obfuscated, not served): the map a of key
// to value; a() is a read-only copy, b() fails once frozen, c() sets a value.
package v;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class b_2 {
    public final Map a = new LinkedHashMap();
    public boolean frozen;

    public Map a() {
        return Collections.unmodifiableMap(new HashMap(a));
    }

    public void b() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    public void c(e_2 key, Object value) {
        b();
        if (value == null) {
            a.remove(key);
        } else {
            a.put(key, value);
        }
    }
}
