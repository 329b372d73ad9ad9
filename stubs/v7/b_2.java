// Stand-in for gRPC's ClientCalls (obfuscated, not served): a is the stub-type call option key.
package v7;

public final class b_2 {
    public static final String a = "internal-stub-type";
}
