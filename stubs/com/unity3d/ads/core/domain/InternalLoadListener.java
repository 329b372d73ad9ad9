// Stand-in for Unity Ads' InternalLoadListener (not served): told when a load was cancelled.
package com.unity3d.ads.core.domain;

public interface InternalLoadListener {
    void onLoadCancelled();
}
