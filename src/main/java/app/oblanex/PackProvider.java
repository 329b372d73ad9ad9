package app.oblanex;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * The asset-delivery service side: told which packs (name to version) are installed, it answers
 * with the names of the packs still active.
 */
public interface PackProvider {
    Task syncPacks(Map installedPacks);
}
