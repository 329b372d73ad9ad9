// Stand-in for Tink-style ECIES parameters, as built; g lists the supported DEMs.
package com.google.android.gms.internal.firebase_auth_api;

import java.util.Set;

public final class d8_2 {
    public static final Set<m5_2> g = Set.of(new m5_2("AES128_GCM_RAW"), new m5_2("AES256_GCM_RAW"),
            new m5_2("AES128_CTR_HMAC_SHA256_RAW"), new m5_2("AES256_CTR_HMAC_SHA256_RAW"),
            new m5_2("XCHACHA20_POLY1305_RAW"), new m5_2("AES256_SIV_RAW"));
    public final b8_2 curveType;
    public final m5_2 demParameters;

    /**
     * The hash, point format, variant and salt are dropped, and the DEM is not checked against g.
     */
    public d8_2(b8_2 curveType, a8_2 hashType, c8 pointFormat, m5_2 demParameters, f5_2 variant, d_2 salt) {
        this.curveType = curveType;
        this.demParameters = demParameters;
    }
}
