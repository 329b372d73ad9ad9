// Stand-in for an obfuscated ads protobuf error (not served): a parse failure with a message.
package com.google.android.gms.internal.ads;

public class vr1 extends java.io.IOException {
    public vr1(String message) {
        super(message);
    }
}
