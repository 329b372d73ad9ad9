// Stand-in for ironSource's q6_2 (obfuscated, not served): b stores the value on the target and
// hands it back.
package com.ironsource;

public class q6_2 {
    public long a;

    public static Object b(long value, q6_2 target) {
        target.a = value;
        return target;
    }

    public static B c(q6_2 maker, C c, I i) {
        return new B(maker, c, i);
    }
}
