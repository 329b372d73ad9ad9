package com.valdelix.input;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plug-in's start: initialize on Unity's Activity, then a native field's edit reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class UniTextNativeInputStartTest {
    @Test
    public void editInNativeFieldReachesUnity() {
        org.robolectric.util.ReflectionHelpers.setStaticField(UniTextNativeInput.class, "instance", null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UniTextNativeInput.initialize();
        UniTextNativeInput.showKeyboardNativeField(3, 1, 1, EditorInfo.TYPE_CLASS_TEXT, 0,
                UniTextNativeInput.RETURN_KEY_DONE, false, false, false, true, false, -1,
                "ab", 2, 2, "system", null, null, null);

        example.UnityHostExample.findEditor(UnityPlayer.currentActivity.getWindow().getDecorView())
                .onCreateInputConnection(new EditorInfo()).commitText("c", 1);

        ShadowLog.LogItem last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) last = item;
        assertTrue(last != null);
        assertEquals("_UniTextNativeInput.OnNativeFieldEdit(3\u001F1\u001F1\u001F2\u001F0\u001F3\u001F3\u001Fc)",
                last.msg);
    }
}
