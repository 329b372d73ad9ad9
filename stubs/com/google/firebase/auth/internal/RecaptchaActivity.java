// Plain stand-in for Firebase Auth's reCAPTCHA activity (sign-in is not rebuilt): only the
// activity state the App Check continuation reads.
package com.google.firebase.auth.internal;

public class RecaptchaActivity {
    public static zzcj l;
}
