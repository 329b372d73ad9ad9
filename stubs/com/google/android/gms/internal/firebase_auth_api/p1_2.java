// Stand-in for Firebase Auth's internal user info (obfuscated, not served): b email, d display
// name, e photo URL, f provider ids, m passkeys.
package com.google.android.gms.internal.firebase_auth_api;

public final class p1_2 {
    public String b;
    public String d;
    public String e;
    public o1_2 f = new o1_2();
    public p4_2 m = p4_2.e;
}
