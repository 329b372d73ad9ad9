// Stand-in for ironSource's LevelPlayNativeAd (not served): keeps the outcome of the last load.
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class LevelPlayNativeAd {
    public boolean loaded;

    public static void c(LevelPlayNativeAd ad) {
        ad.loaded = true;
    }

    public static void e(LevelPlayNativeAd ad, IronSourceError error) {
    }
}
