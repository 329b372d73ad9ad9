// Stand-in for a Tink-style named constant inside Firebase Auth (hash type, variant ...): n..r are SHA1..SHA512.
package com.google.android.gms.internal.firebase_auth_api;

public final class f5_2 {
    public static final f5_2 n = new f5_2("SHA1");
    public static final f5_2 o = new f5_2("SHA224");
    public static final f5_2 p = new f5_2("SHA256");
    public static final f5_2 q = new f5_2("SHA384");
    public static final f5_2 r = new f5_2("SHA512");
    private final String name;

    public f5_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
