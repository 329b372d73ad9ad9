// Stand-in for Firebase Auth's internal immutable list (obfuscated, not served): e is the empty one.
package com.google.android.gms.internal.firebase_auth_api;

public final class p4_2 {
    public static final p4_2 e = new p4_2();
}
