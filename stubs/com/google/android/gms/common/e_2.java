// Stand-in for Play services' GooglePlayServicesRepairableException (obfuscated, not served).
package com.google.android.gms.common;

public class e_2 extends Exception {
}
