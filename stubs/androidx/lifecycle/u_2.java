// Stand-in for AndroidX's LifecycleRegistry (obfuscated, not served): e() records each event handled.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class u_2 {
    public final List<l_2> events = new ArrayList<>();

    public void e(l_2 event) {
        events.add(event);
    }
}
