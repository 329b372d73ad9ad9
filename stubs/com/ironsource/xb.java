// Stand-in for ironSource's xb (obfuscated, not served): b hands back its argument.
package com.ironsource;

public class xb {
    public static Object b(java.util.Map.Entry entry) {
        return entry;
    }
}
