// Stand-in for a measurement flags group (not served); the flag names and defaults are not known
// from the callers and are placeholders.
package com.google.android.gms.internal.measurement;

public final class s4_2 {
    public static final b3_2.Flag a = b3_2.a.b(0, "measurement.client.boolean_flag_d", false);
}
