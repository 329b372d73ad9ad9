// Stand-in for an obfuscated WorkManager/Firestore helper e (not served): the id generator over the
// preferences (b) and the Firestore logger (j).
package v2;

import android.util.Log;

import androidx.work.impl.WorkDatabase;

public final class e_2 {
    /** Returns the stored id for key and stores the next one, wrapping to 0 after Integer.MAX_VALUE. */
    public static int b(WorkDatabase database, String key) {
        synchronized (database.preferences) {
            Long stored = database.preferences.get(key);
            int id = stored != null ? (int) (long) stored : 0;
            database.preferences.put(key, (long) (id == Integer.MAX_VALUE ? 0 : id + 1));
            return id;
        }
    }

    /** Logs at level 1 (debug) or 2 (warn) under "Firestore". */
    public static void j(int level, String tag, String format, Object... args) {
        String message = "(26.4.1) [" + tag + "]: " + String.format(format, args);
        if (level == 2) {
            Log.w("Firestore", message);
        } else {
            Log.d("Firestore", message);
        }
    }
}
