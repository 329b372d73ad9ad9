package app.deferred;

import com.google.firebase.inject.Provider;

/** Receives a provider once the component it stands for becomes available. */
public interface ProviderHandler {
    void bindProvider(Provider provider);
}
