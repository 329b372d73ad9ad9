// Stand-in for a merged obfuscated value holder (not served): value a (kind 12: Crashlytics'
// session settings, a = max custom exception events).
package com.google.android.gms.internal.ads;

public final class y9 {
    public final int a;

    public y9(int value, int kind, byte unused) {
        this.a = value;
    }
}
