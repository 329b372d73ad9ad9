// Stand-in for a measurement flags holder (not served): b.a.a is the one s4_2 instance.
package com.google.android.gms.internal.measurement;

public final class r4_2 {
    public static final r4_2 b = new r4_2();
    public final FlagHolder a = new FlagHolder(new s4_2());
}
