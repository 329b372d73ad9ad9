// Stand-in for Firebase Auth's internal string list (obfuscated, not served).
package com.google.android.gms.internal.firebase_auth_api;

import java.util.ArrayList;
import java.util.List;

public final class o1_2 {
    public final List a = new ArrayList();
}
