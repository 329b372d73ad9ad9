// Stand-in for AndroidX DataStore's CorruptionException (obfuscated, not served).
package r;

public class c_2 extends java.io.IOException {
    public c_2(String message) {
        super(message);
    }
}
