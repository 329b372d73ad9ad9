// Stand-in for an obfuscated Unity Ads throw helper (not served): rejects an unknown value.
package com.unity3d.ads.adplayer;

public final class c_2 {
    public static void e(int value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
