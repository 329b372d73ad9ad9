// Stand-in for an obfuscated reCAPTCHA protobuf error (not served): a parse failure with a message.
package com.google.android.recaptcha.internal;

public class zznn extends java.io.IOException {
    public zznn(String message) {
        super(message);
    }
}
