// Stand-in for gRPC's OkHttpChannelBuilder (obfuscated, not served): h the negotiation type (1 TLS,
// 2 plaintext), i the keep-alive time in ns, o the "infinite" bound.
package q7;

import java.util.concurrent.TimeUnit;

public final class g_2 {
    public static final long o = TimeUnit.DAYS.toNanos(1000L);
    public final String a;
    public int h = 1;
    public long i = Long.MAX_VALUE;

    public g_2(String target) {
        this.a = target;
    }
}
