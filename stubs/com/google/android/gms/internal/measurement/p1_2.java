// Stand-in for an obfuscated measurement protobuf error (not served): a checked parse failure.
package com.google.android.gms.internal.measurement;

public class p1_2 extends java.io.IOException {
    public p1_2() {
        super("Protocol message tag had invalid wire type.");
    }
}
