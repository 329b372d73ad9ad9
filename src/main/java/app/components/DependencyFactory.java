package app.components;

import app.dispatch2.ComponentContainer;

/** Builds one component from the dependencies the container holds. */
public interface DependencyFactory {
    Object create(ComponentContainer container);
}
