// Stand-in for Crashlytics' native (NDK) crash component interface (not served).
package com.google.firebase.crashlytics.internal;

public interface CrashlyticsNativeComponent {
}
