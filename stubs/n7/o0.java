// Stand-in for gRPC's ManagedChannelProvider (obfuscated, not served).
package n7;

public abstract class o0 {
    /** Whether the provider can be used here. */
    public abstract boolean b();

    /** Its priority; the highest is picked. */
    public abstract int c();
}
