// Stand-in for AndroidX SQLite's FrameworkSQLiteOpenHelper (obfuscated, not served): keeps its configuration.
package l0;

import android.content.Context;

public final class g_2 implements k0.d_2 {
    public final String name;
    public final a4.i_2 callback;

    public g_2(Context context, String name, a4.i_2 callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.name = name;
        this.callback = callback;
    }
}
