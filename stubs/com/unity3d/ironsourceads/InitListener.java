// Stand-in for the Unity/ironSource InitListener (not served): told when the SDK is ready.
package com.unity3d.ironsourceads;

public interface InitListener {
    void onInitSuccess();
}
