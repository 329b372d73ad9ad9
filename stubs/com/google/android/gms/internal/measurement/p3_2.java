// Stand-in for a measurement flags holder (not served): b.a.a is the one q3_2 instance.
package com.google.android.gms.internal.measurement;

public final class p3_2 {
    public static final p3_2 b = new p3_2();
    public final FlagHolder a = new FlagHolder(new q3_2());
}
