// Stand-in for AndroidX's FragmentManager (not served on Maven Central): keeps queued actions;
// R() runs them all (execPendingActions) and tells whether any ran.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentManager {
    public final ArrayList<Runnable> pendingActions = new ArrayList<>();

    public boolean R() {
        boolean ran = false;
        while (!pendingActions.isEmpty()) {
            pendingActions.remove(0).run();
            ran = true;
        }
        return ran;
    }
}
