// Stand-in for gRPC's ManagedChannelRegistry (obfuscated, not served): d the shared registry, a its
// providers, b them sorted, a() the hard-coded provider classes.
package n7;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Logger;

public final class q0_2 {
    public static final Logger c = Logger.getLogger(q0_2.class.getName());
    public static q0_2 d;
    public final LinkedHashSet a = new LinkedHashSet();
    public List b = Collections.emptyList();

    public static Iterable<Class<?>> a() {
        return Collections.singletonList(q7.f_2.class);
    }
}
