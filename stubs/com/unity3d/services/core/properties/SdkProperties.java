// Stand-in for Unity Ads' SdkProperties (not served): delivers initialisation callbacks.
package com.unity3d.services.core.properties;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.InitializationListener;

public final class SdkProperties {
    public static void b(IUnityAdsInitializationListener listener, String message) {
        listener.onInitializationFailed(message);
    }

    public static void c(InitializationListener listener, String message) {
        listener.onInitializationFailed(message);
    }

    public static void e(InitializationListener listener) {
        listener.onInitializationComplete();
    }
}
