// Stand-in for Unity Ads' UnityAdsImplementation (not served): delivers load callbacks.
package com.unity3d.services.ads;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.core.domain.InternalLoadListener;

public final class UnityAdsImplementation {
    public static void a(InternalLoadListener listener) {
        listener.onLoadCancelled();
    }

    public static void b(IUnityAdsLoadListener listener, String placementId) {
        listener.onUnityAdsAdLoaded(placementId);
    }
}
