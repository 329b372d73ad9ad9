/*
 * Reads the version code of the app's own package from the PackageManager; if that package cannot
 * be found, it logs an error and returns -1.
 */
package app.oblanex;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's installed version code, which pack folders are kept under.
 */
public final class AppVersion {
    public final Context context;

    public AppVersion(Context context) {
        this.context = context;
    }

    public long getVersionCode() {
        try {
            // getLongVersionCode folds the major and minor version codes into one long.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            FileStore.logger.error("The app's own package was not found.");
            return -1;
        }
    }
}
