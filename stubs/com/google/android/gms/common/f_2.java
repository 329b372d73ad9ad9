// Stand-in for Play services' GooglePlayServicesNotAvailableException (obfuscated, not served).
package com.google.android.gms.common;

public class f_2 extends Exception {
}
