// Stand-in for gRPC's ManagedChannelRegistry priority accessor (obfuscated, not served).
package n7;

public final class h_2 {
    public h_2(int kind) {
    }

    public boolean a(Object provider) {
        return ((o0) provider).b();
    }

    public int b(Object provider) {
        return ((o0) provider).c();
    }
}
