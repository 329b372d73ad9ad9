// Stand-in for ironSource's La (obfuscated, not served): b hands back its argument.
package com.ironsource;

public class La {
    public static Object b(La value) {
        return value;
    }
}
