// Stand-in for AndroidX's FullyDrawnReporter (obfuscated, not served): b is the pending report callback.
package androidx.activity;

public final class j_2 {
    public Runnable b;
}
