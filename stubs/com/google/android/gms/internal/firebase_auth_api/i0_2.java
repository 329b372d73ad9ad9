// Stand-in for Firebase Auth's internal backend response type (marker).
package com.google.android.gms.internal.firebase_auth_api;

public interface i0_2 {
}
