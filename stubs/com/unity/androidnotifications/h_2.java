// Stand-in for Unity's notification utilities (obfuscated, not served): finds the app's launch activity.
package com.unity.androidnotifications;

import android.content.Context;
import android.content.Intent;

public final class h_2 {
    public static Class<?> f(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
