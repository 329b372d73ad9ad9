// Stand-in for an obfuscated ads protobuf error (not served): a checked parse failure.
package com.google.android.gms.internal.ads;

public class ur1 extends java.io.IOException {
    public ur1() {
        super("Protocol message tag had invalid wire type.");
    }
}
