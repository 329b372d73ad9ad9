// Stand-in for ironSource's U3 (obfuscated, not served): c hands back its argument.
package com.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper;

public class U3 {
    public static Object c(AdapterBaseWrapper adapter) {
        return adapter;
    }
}
