/*
 * Relays a text-processing request: it reads a request id and a target intent from its own intent,
 * starts the target for a result and passes the returned text back under that id.
 */
package com.valdelix.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a PROCESS_TEXT activity for {@link UniTextSelectionUI#processText} and hands its result,
 * or null when there is none, to {@link UniTextSelectionUI#finishTextProcessing}.
 */
public final class UniTextProcessTextActivity extends Activity {
    static final String EXTRA_REQUEST = "com.valdelix.input.PROCESS_TEXT_REQUEST";
    static final String EXTRA_TARGET = "com.valdelix.input.PROCESS_TEXT_TARGET";
    private int request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation, recreation included, so onActivityResult reports against the
        // same id; a missing extra gives 0.
        request = getIntent().getIntExtra(EXTRA_REQUEST, 0);
        // A saved state means the activity was recreated after the target was already started, so
        // the target is not started a second time.
        if (savedInstanceState != null)
            return;
        final Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
        try {
            startActivityForResult(target, 1);
        } catch (RuntimeException e) {
            UniTextSelectionUI.finishTextProcessing(request, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UniTextSelectionUI.finishTextProcessing(request, resultCode == RESULT_OK && data != null
                ? data.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT) : null);
        finish();
    }
}
