// Stand-in for Firebase Auth's internal response callback: h gets a response, zza_3 an error message.
package com.google.android.gms.internal.firebase_auth_api;

public interface v0_2 {
    void h(i0_2 response);

    void zza_3(String message);
}
