// Stand-in for Firebase Auth's internal request callback (obfuscated, not served): d the runner;
// keeps the error it is given.
package com.google.android.gms.internal.firebase_auth_api;

public class i_2 implements v0_2 {
    public final i9_2 d;
    public String error;

    public i_2(i9_2 runner) {
        this.d = runner;
    }

    @Override
    public void h(i0_2 response) {
    }

    @Override
    public void zza_3(String message) {
        this.error = message;
    }
}
