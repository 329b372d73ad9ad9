// Stand-in for Unity Ads' IUnityAdsTokenListener (not served): told the bidding token once ready.
package com.unity3d.ads;

public interface IUnityAdsTokenListener {
    void onUnityAdsTokenReady(String token);
}
