// Plain stand-in for Firebase Auth's obfuscated reCAPTCHA activity state (sign-in is not rebuilt).
package com.google.firebase.auth.internal;

public final class zzcj {
}
