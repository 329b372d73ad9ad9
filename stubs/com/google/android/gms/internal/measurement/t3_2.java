// Stand-in for a measurement flags holder (not served): b.a.a is the one u3_2 instance.
package com.google.android.gms.internal.measurement;

public final class t3_2 {
    public static final t3_2 b = new t3_2();
    public final FlagHolder a = new FlagHolder(new u3_2());
}
