// Stand-in for ironSource's Bd (obfuscated, not served): b hands back its argument.
package com.ironsource;

public class Bd {
    public static Object b(U0 value) {
        return value;
    }
}
