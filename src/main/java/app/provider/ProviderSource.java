package app.provider;

import app.dispatch2.ComponentContainer;

/** Builds a component from the dependencies in a container. */
public interface ProviderSource {
    Object buildComponent(ComponentContainer container);
}
