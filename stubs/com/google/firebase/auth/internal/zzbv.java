// Plain stand-in for Firebase Auth's obfuscated reCAPTCHA client holder (sign-in is not rebuilt).
package com.google.firebase.auth.internal;

public final class zzbv {
}
