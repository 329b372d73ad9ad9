// Stand-in for ironSource's gc (obfuscated, not served): ad-unit events listener.
package com.ironsource;

public class gc {
    public int events;

    public static void Q(gc listener) {
        listener.events++;
    }
}
