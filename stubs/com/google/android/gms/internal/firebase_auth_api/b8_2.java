// Stand-in for Tink-style ECIES curve types: e is Curve25519.
package com.google.android.gms.internal.firebase_auth_api;

public final class b8_2 {
    public static final b8_2 e = new b8_2("X25519");
    private final String name;

    public b8_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
