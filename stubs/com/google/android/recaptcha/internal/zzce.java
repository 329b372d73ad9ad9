// Stand-in for an obfuscated reCAPTCHA wire-format error (not served): field number, wire type and cause.
package com.google.android.recaptcha.internal;

public class zzce extends java.io.IOException {
    public zzce(int fieldNumber, int wireType, Throwable cause) {
        super("Wire type " + wireType + " invalid for field " + fieldNumber, cause);
    }
}
