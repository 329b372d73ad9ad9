// Stand-in for Crashlytics' CrashlyticsCore (not served): keeps custom keys and
// non-fatal reports in memory.
package com.google.firebase.crashlytics.internal.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {
    public final Map<String, String> customKeys = new HashMap<>();
    public final List<Throwable> nonFatals = new ArrayList<>();

    /** Background initialisation; returns the core once it is ready. */
    public static CrashlyticsCore b(CrashlyticsCore core) {
        return core;
    }

    public static void c(CrashlyticsCore core, Throwable e) {
        core.nonFatals.add(e);
    }

    public static void d(CrashlyticsCore core, String userId) {
    }

    public static void h(CrashlyticsCore core, Map<String, String> keys) {
        core.customKeys.putAll(keys);
    }
}
