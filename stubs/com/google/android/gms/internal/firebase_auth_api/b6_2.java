// Stand-in for Tink-style AES-CTR-HMAC AEAD parameters, as built.
package com.google.android.gms.internal.firebase_auth_api;

public final class b6_2 {
    public final int aesKeySize;
    public final int tagSize;
    public final f5_2 hashType;

    /**
     * The HMAC key size, IV size and variant are dropped unchecked, unlike Tink, which validates
     * them.
     */
    public b6_2(Integer aesKeySize, Integer hmacKeySize, Integer ivSize, Integer tagSize, f5_2 variant, f5_2 hashType) {
        this.aesKeySize = aesKeySize;
        this.tagSize = tagSize;
        this.hashType = hashType;
    }
}
