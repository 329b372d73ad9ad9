// Stand-in for Unity Ads' FullScreenWebViewDisplay (not served): h hands back its argument.
package com.unity3d.ads.adplayer;

public class FullScreenWebViewDisplay {
    public static Object h(androidx.activity.l_2 callback) {
        return callback;
    }
}
