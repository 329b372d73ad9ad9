// Stand-in for an obfuscated ads task state mu0 (not served): b is set when done, c when cancelled.
package com.google.android.gms.internal.ads;

public class mu0 {
    public volatile boolean b;
    public volatile boolean c;
}
