// Stand-in for Kotlin's Function1 (obfuscated, not served).
package m8;

public interface l_2 {
    Object invoke(Object arg);
}
