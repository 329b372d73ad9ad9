// Stand-in for ironSource's L2 (obfuscated, not served): made by an Aa with a flag; makes B's.
package com.ironsource;

public class L2 {
    public final boolean a;

    public L2(boolean a) {
        this.a = a;
    }

    public static B l(L2 maker, C c, I i) {
        return new B(maker, c, i);
    }
}
