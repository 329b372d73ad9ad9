package com.valdelix.input;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.valdelix.input.UniTextNativeInput.ReplicaEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in's start: the harness makes Unity's Activity current and calls initialize from
 * Unity's thread; then a native field's edit reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UniTextNativeInputStartTest extends UniTextNativeInputHarness {
    @Test
    public void editInNativeFieldReachesUnity() {
        showNativeField(3, "ab");
        find(ReplicaEditText.class).onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        assertEquals(asList("OnNativeFieldEdit(3|1|1|2|0|3|3|c)"), messages());
    }
}
