// Stand-in for a measurement flags holder (not served): b.a.a is the one d3_2 instance.
package com.google.android.gms.internal.measurement;

public final class c3_2 {
    public static final c3_2 b = new c3_2();
    public final FlagHolder a = new FlagHolder(new d3_2());
}
