// Stand-in for Firebase Auth's setAccountInfo response (obfuscated, not served): b the providers,
// c the ID token, d the refresh token, e its lifetime in seconds.
package com.google.android.gms.internal.firebase_auth_api;

public final class a2 implements i0_2 {
    public final o1_2 b;
    public final String c;
    public final String d;
    public final long e;

    public a2(o1_2 providers, String idToken, String refreshToken, long expiresIn) {
        this.b = providers;
        this.c = idToken;
        this.d = refreshToken;
        this.e = expiresIn;
    }
}
