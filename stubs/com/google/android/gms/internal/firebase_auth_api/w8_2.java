// Stand-in for Firebase Auth's internal backend callback: an error goes to the v0_2 that sent the request.
package com.google.android.gms.internal.firebase_auth_api;

public final class w8_2 {
    public final v0_2 c;

    public w8_2(i9_2 runner, b0_2 result, v0_2 callback) {
        this.c = callback;
    }

    public void zza_3(String message) {
        c.zza_3(message);
    }
}
