// Stand-in for ironSource's R9 (obfuscated, not served): reports the end of SDK initialisation.
package com.ironsource;

import com.unity3d.ironsourceads.InitListener;

public final class R9 {
    public static void d(InitListener listener) {
        listener.onInitSuccess();
    }
}
