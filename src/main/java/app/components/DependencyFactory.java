package app.components;

import com.google.firebase.components.ComponentContainer;

/** Builds one component from the dependencies the container holds. */
public interface DependencyFactory {
    Object create(ComponentContainer container);
}
