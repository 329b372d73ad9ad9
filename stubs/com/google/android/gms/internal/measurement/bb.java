// Stand-in for a measurement default holder (obfuscated, not served): c is the unset value.
package com.google.android.gms.internal.measurement;

public final class bb {
    public static final bb c = new bb();
}
