// Stand-in for Firebase Auth's internal email/password sign-in request (its fields as given).
package com.google.android.gms.internal.firebase_auth_api;

public final class c2_2 {
    public final String a;
    public final String b;
    public final String e;

    public c2_2(String email, String password, String tenantId, String captchaResponse, String idToken, int flags) {
        this.a = email;
        this.b = password;
        this.e = idToken;
    }
}
