// Stand-in for Unity/ironSource's InlineStoreActivity (not served): hands store parameters to the share module.
package com.unity3d.ironsourceads.internal.services;

import com.ironsource.y5_2;

import java.util.Map;

public class InlineStoreActivity {
    public static void b(Map<String, String> params, y5_2 shareModule) {
        shareModule.params.putAll(params);
    }
}
