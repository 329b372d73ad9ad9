// Stand-in for Crashlytics' NDK registrar (not served): builds the native component for the app's
// context; native crash capture itself is not rebuilt.
package com.google.firebase.crashlytics.ndk;

import android.content.Context;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;

import com.google.firebase.components.ComponentContainer;

public class CrashlyticsNdkRegistrar {
    public static final class NativeComponent implements CrashlyticsNativeComponent {
        public final Context context;

        NativeComponent(Context context) {
            this.context = context;
        }
    }

    public static Object a(CrashlyticsNdkRegistrar registrar, ComponentContainer container) {
        return new NativeComponent(container.get(Context.class));
    }
}
