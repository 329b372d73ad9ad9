// Stand-in for ironSource's hc (obfuscated, not served): makes B's.
package com.ironsource;

public class hc {
    public static B l(hc maker, C c, I i) {
        return new B(maker, c, i);
    }
}
