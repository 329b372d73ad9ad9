// Stand-in for a measurement flags group (not served); the flag names and defaults are not known
// from the callers and are placeholders.
package com.google.android.gms.internal.measurement;

public final class d3_2 {
    public static final b3_2.Flag a = b3_2.a.f(0, 0L, "measurement.client.count_flag");
}
