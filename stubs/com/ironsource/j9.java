// Stand-in for ironSource's j9 (obfuscated, not served): keeps the flag it is told.
package com.ironsource;

public class j9 {
    public boolean a;

    public static void c(j9 target, boolean z) {
        target.a = z;
    }
}
