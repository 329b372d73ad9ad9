// Stand-in for GMS's DynamiteModule.VersionPolicy.SelectionResult (obfuscated, not served): local
// version a, remote version b, selection c (1 remote, -1 local, 0 none).
package com.google.android.gms.internal.ads;

public final class j0_2 {
    public int a;
    public int b;
    public int c;
}
