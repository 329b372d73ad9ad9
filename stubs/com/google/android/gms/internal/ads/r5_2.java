// Stand-in for Crashlytics' feature flags settings (obfuscated, not served): collect ANRs.
package com.google.android.gms.internal.ads;

public final class r5_2 {
    public final boolean b;

    public r5_2(boolean collectReports, boolean collectAnrs, boolean collectBuildIds) {
        this.b = collectAnrs;
    }
}
