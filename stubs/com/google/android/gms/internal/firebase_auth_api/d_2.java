// Stand-in for Tink-style immutable bytes (the ECIES salt).
package com.google.android.gms.internal.firebase_auth_api;

public final class d_2 {
}
