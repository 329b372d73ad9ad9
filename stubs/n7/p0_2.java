// Stand-in for gRPC's provider priority comparator (obfuscated, not served): lower priority first.
package n7;

import java.util.Comparator;

public final class p0_2 implements Comparator<o0> {
    @Override
    public int compare(o0 first, o0 second) {
        return Integer.compare(first.c(), second.c());
    }
}
