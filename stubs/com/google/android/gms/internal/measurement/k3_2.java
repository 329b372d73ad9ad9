// Stand-in for a measurement flags group (not served); the flag names and defaults are not known
// from the callers and are placeholders.
package com.google.android.gms.internal.measurement;

public final class k3_2 {
    public static final b3_2.Flag b = b3_2.a.h(0, "measurement.client.url_flag", "");
}
