// Stand-in for the transport runtime's Priority (obfuscated, not served).
package t1;

public enum d_2 {
    DEFAULT, VERY_LOW, HIGHEST
}
