package app.wiring;

import app.oblanex.FileStore;
import app.tasks.ValueSource;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.List;

/**
 * Dispatcher on kind. Kind 11: a ValueSource that asks the provider held in target on every call.
 */
public final class SuccessHandler implements ValueSource, OnSuccessListener {
    public final Object target;

    public SuccessHandler(Object target, int kind) {
        this.target = target;
    }

    @Override
    public Object produce() {
        return ((ValueSource) target).produce();
    }

    /** Kind 5: the packs the service still lists as active stay; every other pack's folder is deleted. */
    @Override
    public void onSuccess(Object activePacks) {
        FileStore fileStore = (FileStore) target;
        for (File packDirectory : fileStore.packDirectories()) {
            if (!((List) activePacks).contains(packDirectory.getName())) {
                FileStore.deleteDirectory(packDirectory);
            }
        }
    }
}
