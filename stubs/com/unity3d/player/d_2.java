// Stand-in for Unity's obfuscated asset pack state listener (not served): receives pack state updates.
package com.unity3d.player;

import com.google.android.play.core.assetpacks.bs;

public interface d_2 {
    void onStateUpdate(bs state);
}
