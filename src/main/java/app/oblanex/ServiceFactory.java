package app.oblanex;

import app.tasks.ValueSource;

/** Provides the asset-pack service. */
public interface ServiceFactory extends ValueSource {
}
