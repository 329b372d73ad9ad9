// Stand-in for the transport runtime's Clock (obfuscated, not served).
package f2;

public interface a_2 {
    long c();
}
