// Stand-in for gRPC's ManagedChannel (obfuscated, not served).
package n7;

public abstract class n0_2 {
}
