package app.oblanex;

import java.io.File;
import java.io.IOException;

/** Where extracted packs are kept. */
public class PackStorage {
    public final FileStore fileStore;

    public PackStorage(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    /** The newest stored version of the pack for this app version, or null when there is none. */
    public AssetPackLocation findPack(String packName) throws IOException {
        File appDir = new File(new File(fileStore.baseDirectory(), packName), String.valueOf(fileStore.appVersion.getVersionCode()));
        long version = FileStore.latestVersion(appDir, false);
        if (version < 0) {
            return null;
        }
        File dir = new File(appDir, String.valueOf(version));
        return new AssetPackLocation(0, dir.getCanonicalPath(), new File(dir, "assets").getCanonicalPath());
    }
}
