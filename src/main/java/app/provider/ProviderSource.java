package app.provider;

import com.google.firebase.components.ComponentContainer;

/** Builds a component from the dependencies in a container. */
public interface ProviderSource {
    Object buildComponent(ComponentContainer container);
}
