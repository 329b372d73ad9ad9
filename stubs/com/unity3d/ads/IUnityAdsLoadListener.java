// Stand-in for Unity Ads' IUnityAdsLoadListener (not served): told when a placement has loaded.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);
}
