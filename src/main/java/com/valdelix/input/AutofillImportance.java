package com.valdelix.input;

import android.view.View;
import android.widget.EditText;

/** Autofill importance not covered by {@link PlatformCompat}; API 26 and later. */
final class AutofillImportance {
    private AutofillImportance() {
    }

    /** Lets the platform decide whether the field takes part in autofill. */
    static void markAuto(EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
    }
}
