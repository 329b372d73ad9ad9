// Stand-in for Play services' GooglePlayServicesRepairableException (obfuscated, not served).
package com.google.android.gms.common;

public class e_2 extends Exception {
    public final int a;

    public e_2(int errorCode, String message) {
        super(message);
        this.a = errorCode;
    }
}
