// Stand-in for AndroidX Fragment's obfuscated fragment error (not served): an unchecked error with a message.
package androidx.fragment.app;

public class w_2 extends RuntimeException {
    public w_2(String message) {
        super(message);
    }
}
