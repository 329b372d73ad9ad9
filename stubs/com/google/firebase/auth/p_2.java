// Stand-in for Firebase Auth's obfuscated per-app user store (not served): the user persisted for an app.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;

public final class p_2 {
    private static final HashMap<String, p_2> STORES = new HashMap<>();
    public zzat j;

    public static synchronized p_2 b(FirebaseApp app) {
        p_2 store = STORES.get(app.getName());
        if (store == null) {
            store = new p_2();
            STORES.put(app.getName(), store);
        }
        return store;
    }
}
