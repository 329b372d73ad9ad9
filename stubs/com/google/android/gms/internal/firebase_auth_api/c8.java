// Stand-in for Tink-style NIST curve point formats.
package com.google.android.gms.internal.firebase_auth_api;

public final class c8 {
    private final String name;

    public c8(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
