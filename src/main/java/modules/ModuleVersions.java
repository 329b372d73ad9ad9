package modules;

import android.content.Context;

/** Reports the versions of a dynamically loaded module: remote (installed package) and local (bundled). */
public interface ModuleVersions {
    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);

    int getLocalVersion(Context context, String moduleId);
}
