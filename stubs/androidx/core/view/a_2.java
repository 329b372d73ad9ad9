// Stand-in for an obfuscated androidx.core helper (not served under this name): builds a
// Magnifier for a view (API 28+).
package androidx.core.view;

import android.view.View;
import android.widget.Magnifier;

public final class a_2 {
    public static Magnifier j(View view) {
        // The constructor, unlike Magnifier.Builder (API 29), exists on API 28 too.
        return new Magnifier(view);
    }
}
