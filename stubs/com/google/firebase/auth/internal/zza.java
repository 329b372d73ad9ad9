// Plain stand-in for Firebase Auth's obfuscated reCAPTCHA helper (sign-in is not rebuilt).
package com.google.firebase.auth.internal;

public final class zza {
}
