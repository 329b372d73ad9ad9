// Stand-in for measurement's executor helpers.
package com.google.android.gms.internal.measurement;

public final class xe {
    /** The direct executor. */
    public static nf a() {
        return nf.INSTANCE;
    }
}
