// Stand-in for Tink's key value bytes (obfuscated under Auth, not served).
package com.google.android.gms.internal.firebase_auth_api;

public final class u2_2 {
}
