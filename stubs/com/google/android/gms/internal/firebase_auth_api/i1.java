// Stand-in for Firebase Auth's internal holder i1 (obfuscated, not served): b the shared list factory.
package com.google.android.gms.internal.firebase_auth_api;

public final class i1 {
    public static final g2_2 b = new g2_2();
}
