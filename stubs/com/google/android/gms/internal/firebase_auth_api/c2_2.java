// Stand-in for Firebase Auth's internal email/password sign-in request (its six fields as given).
package com.google.android.gms.internal.firebase_auth_api;

public final class c2_2 {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final int f;

    public c2_2(String email, String password, String tenantId, String captchaResponse, String idToken, int flags) {
        this.a = email;
        this.b = password;
        this.c = tenantId;
        this.d = captchaResponse;
        this.e = idToken;
        this.f = flags;
    }
}
