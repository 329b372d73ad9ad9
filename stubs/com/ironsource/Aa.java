// Stand-in for ironSource's Aa (obfuscated, not served): makes an L2 with the given flag.
package com.ironsource;

public class Aa {
    public static L2 b(Aa maker, boolean z) {
        return new L2(z);
    }
}
