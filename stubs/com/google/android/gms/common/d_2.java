// Stand-in for an obfuscated Play services helper (not served): clears a field's autofill hints.
package com.google.android.gms.common;

import android.widget.EditText;

public final class d_2 {
    public static void D(EditText view) {
        view.setAutofillHints((String[]) null);
    }
}
