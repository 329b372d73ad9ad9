// Stand-in for Tink's OutputPrefixType (obfuscated under Auth, not served): e is RAW.
package com.google.android.gms.internal.firebase_auth_api;

public final class n5_2 {
    public static final n5_2 b = new n5_2("TINK");
    public static final n5_2 e = new n5_2("RAW");
    private final String name;

    private n5_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
