// Stand-in for a measurement bundle parser (obfuscated, not served).
package com.google.android.gms.internal.measurement;

public class pd {
}
