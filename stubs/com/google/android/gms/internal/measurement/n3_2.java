// Stand-in for a measurement flags holder (not served): b.a.a is the one o3_2 instance.
package com.google.android.gms.internal.measurement;

public final class n3_2 {
    public static final n3_2 b = new n3_2();
    public final FlagHolder a = new FlagHolder(new o3_2());
}
