// Stand-in for a measurement flags holder (not served): b.a.a is the one g3_2 instance.
package com.google.android.gms.internal.measurement;

public final class e3_2 {
    public static final e3_2 b = new e3_2();
    public final FlagHolder a = new FlagHolder(new g3_2());
}
