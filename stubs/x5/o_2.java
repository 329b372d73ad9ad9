// Stand-in for an obfuscated null test expression (not served): b is 1 for IsNull,
// 0 for IsNotNull.
package x5;

public final class o_2 {
    public final int b;

    public o_2(m8.l_2 expr, int kind) {
        this.b = kind;
    }
}
