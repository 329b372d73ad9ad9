// Stand-in for Tink-style ECIES hash types.
package com.google.android.gms.internal.firebase_auth_api;

public final class a8_2 {
    private final String name;

    public a8_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
