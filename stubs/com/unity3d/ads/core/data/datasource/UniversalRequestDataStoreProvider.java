// Stand-in for Unity Ads' UniversalRequestDataStoreProvider (not served): a corrupt store is
// replaced by an empty one.
package com.unity3d.ads.core.data.datasource;

public class UniversalRequestDataStoreProvider {
    public static Object b(r.c_2 corruption) {
        return java.util.Collections.emptyMap();
    }
}
