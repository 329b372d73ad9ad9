// Stand-in for the measurement flag holders' instance supplier (not served): holds one instance in a.
package com.google.android.gms.internal.measurement;

public final class FlagHolder {
    public final Object a;

    public FlagHolder(Object instance) {
        this.a = instance;
    }
}
