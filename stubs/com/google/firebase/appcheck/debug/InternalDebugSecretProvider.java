// Stand-in for Firebase App Check's debug-secret provider (not served): a preset debug secret.
package com.google.firebase.appcheck.debug;

public interface InternalDebugSecretProvider {
    String getDebugSecret();
}
