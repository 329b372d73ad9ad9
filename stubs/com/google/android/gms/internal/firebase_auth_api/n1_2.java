// Stand-in for Firebase Auth's getAccountInfo response (obfuscated, not served): a the users.
package com.google.android.gms.internal.firebase_auth_api;

public final class n1_2 implements i0_2 {
    public final o1_2 a = new o1_2();
}
