// Stand-in for an obfuscated Play Billing protobuf error (not served): a parse failure with a message.
package com.google.android.gms.internal.play_billing;

public class d2_2 extends java.io.IOException {
    public d2_2(String message) {
        super(message);
    }
}
