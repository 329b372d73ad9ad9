// Stand-in for Firebase Auth's obfuscated API response base (not served).
package com.google.android.gms.internal.firebase_auth_api;

public class d2_2 {
}
