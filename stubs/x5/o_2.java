// Stand-in for an obfuscated null test expression (not served): the tested expression a; b is 1
// for IsNull, 0 for IsNotNull.
package x5;

public final class o_2 {
    public final m8.l_2 a;
    public final int b;

    public o_2(m8.l_2 expr, int kind) {
        this.a = expr;
        this.b = kind;
    }
}
