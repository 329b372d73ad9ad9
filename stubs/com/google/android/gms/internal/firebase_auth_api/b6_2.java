// Stand-in for Tink-style AES-CTR-HMAC AEAD parameters: the six values, as built.
package com.google.android.gms.internal.firebase_auth_api;

public final class b6_2 {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final int ivSize;
    public final int tagSize;
    public final f5_2 variant;
    public final f5_2 hashType;

    public b6_2(Integer aesKeySize, Integer hmacKeySize, Integer ivSize, Integer tagSize, f5_2 variant, f5_2 hashType) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.variant = variant;
        this.hashType = hashType;
    }
}
