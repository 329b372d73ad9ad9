// Stand-in for Firebase Auth's internal immutable list (obfuscated, not served): e is the empty one.
package com.google.android.gms.internal.firebase_auth_api;

import java.util.Collections;
import java.util.List;

public final class p4_2 {
    public static final p4_2 e = new p4_2(Collections.emptyList());
    public final List a;

    public p4_2(List items) {
        this.a = items;
    }
}
