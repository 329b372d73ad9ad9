// Stand-in for a measurement flags holder (not served): b.a.a is the one k3_2 instance.
package com.google.android.gms.internal.measurement;

public final class j3_2 {
    public static final j3_2 b = new j3_2();
    public final FlagHolder a = new FlagHolder(new k3_2());
}
