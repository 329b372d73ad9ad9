// Stand-in for Firebase Auth's StartTotpMfaEnrollmentResponse (obfuscated, not served): a the
// session info, b the shared secret key, c the hash algorithm.
package com.google.android.gms.internal.firebase_auth_api;

public class j2_2 extends d2_2 {
    public final String a;
    public final String b;
    public final String c;

    public j2_2(String sessionInfo, String sharedSecretKey, String hashAlgorithm) {
        this.a = sessionInfo;
        this.b = sharedSecretKey;
        this.c = hashAlgorithm;
    }
}
