// Stand-in for an obfuscated expression function (not served): the arguments a and the function tag b.
package x5;

import java.util.List;

public final class d_2 {
    public final List a;
    public final int b;

    public d_2(List params, int tag) {
        this.a = params;
        this.b = tag;
    }
}
