// Stand-in for an obfuscated provider interface (not served).
package y1;

public interface b_2 {
    Object get();
}
