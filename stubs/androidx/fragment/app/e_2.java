// Stand-in for an obfuscated AndroidX helper (not served): an unchecked error that wraps a cause
// (kind, cause) or carries a message (message, kind).
package androidx.fragment.app;

public class e_2 extends RuntimeException {
    public e_2(int kind, Throwable cause) {
        super(cause);
    }

    public e_2(String message, int kind) {
        super(message);
    }
}
