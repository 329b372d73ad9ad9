// Stand-in for Firebase Auth's internal token response: refresh token, ID token, lifetime, token type.
package com.google.android.gms.internal.firebase_auth_api;

public final class zzaia implements i0_2 {
    public final String a;
    public final String b;
    public final Long c;
    public final String d;

    public zzaia(String refreshToken, String idToken, Long expiresIn, String tokenType) {
        this.a = refreshToken;
        this.b = idToken;
        this.c = expiresIn;
        this.d = tokenType;
    }
}
