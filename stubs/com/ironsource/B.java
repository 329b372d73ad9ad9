// Stand-in for ironSource's B (obfuscated, not served): built from a C and an I by its maker.
package com.ironsource;

public class B {
    public final Object maker;

    public B(Object maker, C c, I i) {
        this.maker = maker;
    }
}
