// Stand-in for Crashlytics' feature flags settings (obfuscated, not served): collect reports, ANRs, build ids.
package com.google.android.gms.internal.ads;

public final class r5_2 {
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public r5_2(boolean collectReports, boolean collectAnrs, boolean collectBuildIds) {
        this.a = collectReports;
        this.b = collectAnrs;
        this.c = collectBuildIds;
    }
}
