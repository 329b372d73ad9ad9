// Stand-in for an obfuscated two-string lookup interface (not served).
package m3;

public interface f_2 {
    String i(String key, String defaultValue);
}
