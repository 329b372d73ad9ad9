// Stand-in for Firebase Installations' token result (not served on Maven Central).
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
