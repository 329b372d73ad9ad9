/*
 * Background job for pack storage, with two modes. Mode 0 sends the installed packs to the pack
 * provider and attaches success and failure handlers on the callback executor. Any other mode
 * cleans up disk in three passes. First it deletes version directories whose stale marker is older
 * than staleThresholdMillis. Next it marks the newest version of each pack stale when it differs
 * from the app's version code. Last it removes or cleans entries under "_tmp". Because deletion
 * only happens on a later run once the marker has aged, a version marked stale stays on disk for
 * at least the threshold.
 */
package app.oblanex;

import app.flags.FlagValueSupplier;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import app.wiring.SuccessHandler;

public final class StorageCleanupTask implements Runnable {

    public final int mode;
    public final AssetPackService owner;

    public StorageCleanupTask(AssetPackService packService, int mode) {
        this.mode = mode;
        owner = packService;
    }

    @Override
    public final void run() {
        // Any nonzero mode takes the cleanup branch.
        switch (mode) {
            case 0:
                AssetPackService packService = this.owner;
                ((PackProvider) packService.packProvider.get()).syncPacks(packService.fileStore.installedPacks()).addOnSuccessListener((Executor) packService.callbackExecutor.get(), new SuccessHandler(packService.fileStore, 5)).addOnFailureListener((Executor) packService.callbackExecutor.get(), new FlagValueSupplier(24));
                return;
            default:
                FileStore fileStore = owner.fileStore;
                // Remove version directories that were marked stale long enough ago
                for (Object packEntry : fileStore.packDirectories()) {
                    File packDirectory = (File) packEntry;
                    // listFiles returns null for something that is not a directory or cannot be
                    // read, so such entries are skipped.
                    if (packDirectory.listFiles() != null) {
                        for (File versionDirectory : packDirectory.listFiles()) {
                            File staleMarker = new File(versionDirectory, "stale.tmp");
                            // Age is measured from the marker's modification time. For example, a
                            // marker written 2 hours ago with a 1 hour threshold deletes the
                            // version directory.
                            if (staleMarker.exists() && System.currentTimeMillis() - staleMarker.lastModified() > FileStore.staleThresholdMillis) {
                                FileStore.deleteDirectory(versionDirectory);
                            }
                        }
                    }
                }

                // Mark the newest version directory stale when it does not match the current version
                for (Object packEntry : fileStore.packDirectories()) {
                    File packDirectory = (File) packEntry;
                    if (packDirectory.listFiles() != null) {
                        FileStore.cleanDirectory(packDirectory);
                        long version = FileStore.latestVersion(packDirectory, false);
                        // A version equal to the app's version code is left unmarked, so only a
                        // mismatching newest version is scheduled for removal.
                        if (fileStore.appVersion.getVersionCode() != version) {
                            // The marker goes at <pack>/<version>/stale.tmp, the same path the
                            // first pass checks.
                            File staleMarker = new File(new File(packDirectory, String.valueOf(version)), "stale.tmp");
                            try {
                                // createNewFile leaves an existing marker untouched, so its age
                                // keeps counting from the first run that marked it.
                                staleMarker.createNewFile();
                            } catch (IOException e) {
                                // A failed write is only logged. That version is simply not
                                // scheduled for deletion on this run.
                                FileStore.logger.error("Could not write staleness marker.");
                            }
                        }
                        for (File versionDirectory : packDirectory.listFiles()) {
                            FileStore.cleanDirectory(versionDirectory);
                        }
                    }
                }

                if (new File(fileStore.baseDirectory(), "_tmp").exists()) {
                    for (File tempFileToClean : new File(fileStore.baseDirectory(), "_tmp").listFiles()) {
                        // Old entries are deleted outright, and newer ones are only passed to
                        // cleanDirectory.
                        if (System.currentTimeMillis() - tempFileToClean.lastModified() > FileStore.tmpThresholdMillis) {
                            FileStore.deleteDirectory(tempFileToClean);
                        } else {
                            FileStore.cleanDirectory(tempFileToClean);
                        }
                    }
                }
                return;
        }
    }
}
