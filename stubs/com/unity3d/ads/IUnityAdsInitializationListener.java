// Stand-in for Unity Ads' IUnityAdsInitializationListener (not served): told when initialisation fails.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationFailed(String message);
}
