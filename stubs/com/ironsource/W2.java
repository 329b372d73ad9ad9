// Stand-in for ironSource's W2 (obfuscated, not served): its nested helper a hides a banner view.
package com.ironsource;

import android.view.View;

public final class W2 {
    public static final class a {
        public static void b(View adView) {
            adView.setVisibility(View.GONE);
        }
    }
}
