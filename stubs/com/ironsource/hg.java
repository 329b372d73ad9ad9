// Stand-in for ironSource's hg (obfuscated, not served): a skip timer; b is its skip callback.
package com.ironsource;

public class hg {
    public boolean fired;

    public static void f(hg timer) {
        timer.fired = true;
    }

    public static void g(R8 event) {
        event.reported = true;
    }

    public static class b {
        public boolean skipped;

        public static void b(b callback) {
            callback.skipped = true;
        }
    }
}
