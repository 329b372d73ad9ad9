package app.oblanex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The asset packs' file storage. */
public class FileStore {
    // Layout: <base>/<pack>/<app version code>/<pack version>/..., and <base>/_tmp/<session id> while a
    // session's files are written.
    public static final com.google.firebase.crashlytics.internal.common.x_2 logger = new com.google.firebase.crashlytics.internal.common.x_2("AssetPackStorage", 2);
    public static final long staleThresholdMillis = TimeUnit.DAYS.toMillis(14);
    public static final long tmpThresholdMillis = TimeUnit.DAYS.toMillis(28);
    public final File base;
    public final AppVersion appVersion;

    public FileStore(File base, AppVersion appVersion) {
        this.base = base;
        this.appVersion = appVersion;
    }

    public final File baseDirectory() {
        return base;
    }

    public final ArrayList<File> packDirectories() {
        ArrayList<File> dirs = new ArrayList<>();
        File[] files = base.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.getName().equals("_tmp")) {
                    dirs.add(file);
                }
            }
        }
        return dirs;
    }

    /** The newest folder of each pack for this app version: pack name to pack version. */
    public final HashMap<String, Long> installedPacks() {
        HashMap<String, Long> packs = new HashMap<>();
        for (File packDirectory : packDirectories()) {
            long version = latestVersion(new File(packDirectory, String.valueOf(appVersion.getVersionCode())), true);
            if (version >= 0) {
                packs.put(packDirectory.getName(), version);
            }
        }
        return packs;
    }

    /** Moves the files a session wrote into the pack's folder for that version. */
    public final void update(int sessionId, long version, String packName) {
        File source = new File(new File(base, "_tmp"), String.valueOf(sessionId));
        File target = new File(new File(new File(base, packName), String.valueOf(appVersion.getVersionCode())), String.valueOf(version));
        target.getParentFile().mkdirs();
        deleteDirectory(target);
        if (!source.renameTo(target)) {
            logger.error("Could not move session " + sessionId + " into " + target);
        }
    }

    /** The highest numeric child name, or -1; with skipStale, folders marked stale are passed over. */
    public static long latestVersion(File dir, boolean skipStale) {
        long latest = -1;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().matches("\\d+") && !(skipStale && new File(file, "stale.tmp").exists())) {
                    latest = Math.max(latest, Long.parseLong(file.getName()));
                }
            }
        }
        return latest;
    }

    /** Deletes the numbered children of dir other than the newest. */
    public static void cleanDirectory(File dir) {
        long latest = latestVersion(dir, false);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().matches("\\d+") && Long.parseLong(file.getName()) != latest) {
                    deleteDirectory(file);
                }
            }
        }
    }

    public static boolean deleteDirectory(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteDirectory(child);
            }
        }
        return file.delete();
    }
}
