// Stand-in for ironSource's He (obfuscated, not served): static callbacks run on the SDK's thread.
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

public final class He {
    public static void h(ye adapter) {
    }

    public static void i(IronSourceError error) {
    }

    public static void k(af ad) {
    }
}
