// Stand-in for a measurement flags holder (not served): b.a.a is the one j4_2 instance.
package com.google.android.gms.internal.measurement;

public final class i4_2 {
    public static final i4_2 b = new i4_2();
    public final FlagHolder a = new FlagHolder(new j4_2());
}
