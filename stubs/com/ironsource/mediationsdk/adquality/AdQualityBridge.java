// Stand-in for ironSource's AdQualityBridge (not served): the ad-quality SDK bridge.
package com.ironsource.mediationsdk.adquality;

public class AdQualityBridge {
    public static void a(AdQualityBridge bridge) {
    }
}
