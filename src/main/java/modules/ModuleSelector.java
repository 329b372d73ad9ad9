package modules;

import android.content.Context;

import com.google.android.gms.internal.ads.j0_2;

/** Chooses which version of a module to load. */
public interface ModuleSelector {
    j0_2 loadModule(Context context, String moduleId, ModuleVersions versions);
}
