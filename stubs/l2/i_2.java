// Stand-in for WorkManager's obfuscated IdGenerator i (not served): b is the database it counts in.
package l2;

import androidx.work.impl.WorkDatabase;

public final class i_2 {
    public final Object b;

    public i_2(WorkDatabase database) {
        this.b = database;
    }
}
