// Stand-in for ironSource's B (obfuscated, not served): built from a C and an I by its maker.
package com.ironsource;

public class B {
    public final Object maker;
    public final C c;
    public final I i;

    public B(Object maker, C c, I i) {
        this.maker = maker;
        this.c = c;
        this.i = i;
    }
}
