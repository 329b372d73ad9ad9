// Stand-in for gRPC's ServiceProviders (obfuscated, not served): loads the providers of a type,
// the ServiceLoader ones and the hard-coded classes, keeps the available ones, highest priority first.
package n7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

public final class u_2 {
    public static List f(Class klass, Iterable<Class<?>> hardcoded, ClassLoader classLoader, h_2 accessor) {
        List<Object> found = new ArrayList<>();
        for (Object provider : ServiceLoader.load(klass, classLoader)) {
            found.add(provider);
        }
        for (Class<?> candidate : hardcoded) {
            try {
                found.add(candidate.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Provider " + candidate.getName() + " could not be instantiated", e);
            }
        }
        List<Object> available = new ArrayList<>();
        for (Object provider : found) {
            if (accessor.a(provider)) {
                available.add(provider);
            }
        }
        available.sort(Collections.reverseOrder((x, y) -> Integer.compare(accessor.b(x), accessor.b(y))));
        return Collections.unmodifiableList(available);
    }
}
