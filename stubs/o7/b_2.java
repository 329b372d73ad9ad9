// Stand-in for gRPC's AndroidChannel (obfuscated, not served): the target and transport settings.
package o7;

import android.content.Context;

import n7.n0_2;

public final class b_2 extends n0_2 {
    public final String target;
    public final boolean plaintext;
    public final long keepAliveNanos;

    public b_2(String target, boolean plaintext, long keepAliveNanos, Context context) {
        this.target = target;
        this.plaintext = plaintext;
        this.keepAliveNanos = keepAliveNanos;
    }
}
