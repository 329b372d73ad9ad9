// Stand-in for a second measurement flag factory (not served): its flags read the same store.
package com.google.android.gms.internal.measurement;

public final class d4_2 {
    public static final b3_2 a = new b3_2();
}
