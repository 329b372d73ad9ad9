// Stand-in for gRPC's AndroidChannelBuilder (obfuscated, not served): c the context; f() builds.
package o7;

import android.content.Context;

import n7.n0_2;
import q7.g_2;

public final class c_2 {
    public final g_2 a;
    public Context c;

    public c_2(g_2 delegate) {
        this.a = delegate;
    }

    public n0_2 f() {
        return new b_2(a.a, a.h == 2, a.i, c);
    }
}
