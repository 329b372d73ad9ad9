// Stand-in for Firebase Auth's backend API (a server, not rebuilt): whoever stands in answers through the callback.
package com.google.android.gms.internal.firebase_auth_api;

public interface j0_2 {
    void b(c2_2 request, w8_2 callback);
}
