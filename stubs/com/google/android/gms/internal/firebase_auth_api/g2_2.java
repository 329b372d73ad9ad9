// Stand-in for Firebase Auth's internal list factory (obfuscated, not served).
package com.google.android.gms.internal.firebase_auth_api;

public final class g2_2 {
}
