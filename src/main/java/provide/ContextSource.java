package provide;

import lazy.ValueSource;

/** Provides the app's Context. */
public interface ContextSource extends ValueSource {
}
