// Stand-in for the measurement flag factory (not served): builds flags that read the flag store.
// On a device the store is filled by the phenotype service; here it is a plain map, and a flag
// absent from it gives its default.
package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class b3_2 {
    public static final b3_2 a = new b3_2();

    /** The flag store: flag name to value. */
    public static final Map<String, Object> store = new ConcurrentHashMap<>();

    /** The flags made so far, by name: a name is made and registered once. */
    private static final Map<String, Flag> made = new ConcurrentHashMap<>();

    private static Flag flag(String name, Object defaultValue) {
        return made.computeIfAbsent(name, n -> new Flag(n, defaultValue));
    }

    /** One flag: its value in the store, else its default. Each flag joins app.flags.FlagRegistry. */
    public static final class Flag {
        public final String name;
        public final Object defaultValue;

        Flag(String name, Object defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            app.flags.FlagRegistry.flags.add(this);
        }

        public Object get() {
            Object value = store.get(name);
            return value != null ? value : defaultValue;
        }
    }

    /** A Long flag. */
    public Flag f(int id, long defaultValue, String name) {
        return flag(name, defaultValue);
    }

    /** A String flag. */
    public Flag h(int id, String name, String defaultValue) {
        return flag(name, defaultValue);
    }

    /** A Boolean flag. */
    public Flag b(int id, String name, boolean defaultValue) {
        return flag(name, defaultValue);
    }
}
