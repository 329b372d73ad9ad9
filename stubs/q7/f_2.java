// Stand-in for gRPC's OkHttpChannelProvider (obfuscated, not served).
package q7;

import n7.o0;

public final class f_2 extends o0 {
    @Override
    public boolean b() {
        return true;
    }

    @Override
    public int c() {
        return 5;
    }
}
