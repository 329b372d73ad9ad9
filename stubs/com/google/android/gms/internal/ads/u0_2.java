// Stand-in for an obfuscated Google helper (not served) in its App Check role: the exchange's
// back-off state, a count of failed requests and the time before which no request is sent.
package com.google.android.gms.internal.ads;

public final class u0_2 {
    // Failures since the last success.
    public long a;
    // Epoch milliseconds before which no request is sent; -1 when unset.
    public long b = -1L;

    public u0_2(int kind) {
    }
}
