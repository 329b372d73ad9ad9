package app.dispatch2;

import com.google.firebase.inject.Provider;

/** The dependencies a component factory is built from: by type, as a provider, or by qualifier. */
public interface ComponentContainer {
    Object get(Class type);

    Provider getProvider(Class type);

    Object getQualified(Object qualifier);
}
