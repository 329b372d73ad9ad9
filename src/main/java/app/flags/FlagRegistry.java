package app.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every measurement flag made so far; reading it first makes sure the registry is set up. */
public final class FlagRegistry {
    public static final List flags = Collections.synchronizedList(new ArrayList());

    private FlagRegistry() {
    }
}
