// Stand-in for ironSource's Ge (obfuscated, not served): a listener whose static n() delivers its pending callback.
package com.ironsource;

public class Ge {
    public int delivered;

    public static void n(Ge listener) {
        listener.delivered++;
    }
}
