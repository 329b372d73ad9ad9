// Stand-in for Unity Ads' internal InitializationListener (not served): told how initialisation ended.
package com.unity3d.ads;

public interface InitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(String message);
}
