// Stand-in for ironSource's He (obfuscated, not served): static callbacks run on the SDK's thread.
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

public final class He {
    public static IronSourceError lastError;

    public static void h(ye adapter) {
        adapter.started = true;
    }

    public static void i(IronSourceError error) {
        lastError = error;
    }

    public static void k(af ad) {
        ad.shown = true;
    }
}
