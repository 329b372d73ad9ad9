// Stand-in for Firebase Installations' FidListenerHandle (not served); no method of it is called.
package com.google.firebase.installations.internal;

public interface FidListenerHandle {
}
