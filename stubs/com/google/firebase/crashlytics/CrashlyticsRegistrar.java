// Stand-in for Crashlytics' component registrar (not served): the qualifiers of the three executors
// Crashlytics is built with (a background, b blocking, c lightweight).
package com.google.firebase.crashlytics;

public class CrashlyticsRegistrar {
    public static int d;
    public final Object a = "background";
    public final Object b = "blocking";
    public final Object c = "lightweight";
}
