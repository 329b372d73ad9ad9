// Stand-in for the SQLite open-helper configuration (obfuscated, not served): context d, name e,
// callback f, use-no-backup-directory b, allow-data-loss-on-recovery c.
package com.google.android.gms.internal.ads;

public final class zv0 {
    public final boolean b;
    public final boolean c;
    public final Object d;
    public final Object e;
    public final Object f;

    public zv0(Object context, Object name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.d = context;
        this.e = name;
        this.f = callback;
        this.b = useNoBackupDirectory;
        this.c = allowDataLossOnRecovery;
    }
}
