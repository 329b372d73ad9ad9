// Stand-in for an obfuscated measurement protobuf error (not served): a parse failure with a message.
package com.google.android.gms.internal.measurement;

public class q1_2 extends java.io.IOException {
    public q1_2(String message) {
        super(message);
    }
}
