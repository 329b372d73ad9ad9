// Stand-in for ironSource's hg (obfuscated, not served): a skip timer; b is its skip callback.
package com.ironsource;

public class hg {
    public static void f(hg timer) {
    }

    public static void g(R8 event) {
    }

    public static class b {
        public static void b(b callback) {
        }
    }
}
