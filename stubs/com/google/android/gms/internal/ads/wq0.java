// Stand-in for an obfuscated Play services helper (not served): removes a view's window-insets
// animation callback (API 30+).
package com.google.android.gms.internal.ads;

import android.view.View;

public final class wq0 {
    public static void s(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }
}
