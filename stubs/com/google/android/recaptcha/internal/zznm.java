// Stand-in for an obfuscated reCAPTCHA protobuf error (not served): a parse failure with a message.
package com.google.android.recaptcha.internal;

public class zznm extends java.io.IOException {
    public zznm(String message) {
        super(message);
    }
}
