// Stand-in for a measurement flags holder (not served): b.a.a is the one m3_2 instance.
package com.google.android.gms.internal.measurement;

public final class l3 {
    public static final l3 b = new l3();
    public final FlagHolder a = new FlagHolder(new m3_2());
}
