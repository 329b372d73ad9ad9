// Stand-in for a measurement flags holder (not served): b.a.a is the one h4_2 instance.
package com.google.android.gms.internal.measurement;

public final class g4_2 {
    public static final g4_2 b = new g4_2();
    public final FlagHolder a = new FlagHolder(new h4_2());
}
