package app.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** Package facts sent with messaging requests: the Play services version and this app's version. */
public final class PackageMetadata {
    private final Context context;
    /** 0 until read. */
    public int gmsVersion;
    public String versionCode;
    public String versionName;

    public PackageMetadata(Context context) {
        this.context = context;
    }

    /** The installed package's info, or null if it is not installed. */
    public PackageInfo findPackageInfo(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("FirebaseMessaging", "Failed to find package " + e);
            return null;
        }
    }

    public synchronized String versionCode() {
        if (versionCode == null) {
            loadVersionInfo();
        }
        return versionCode;
    }

    /** Reads this app's version code and name from its own package info. */
    public synchronized void loadVersionInfo() {
        PackageInfo info = findPackageInfo(context.getPackageName());
        if (info != null) {
            versionCode = Integer.toString(info.versionCode);
            versionName = info.versionName;
        }
    }
}
