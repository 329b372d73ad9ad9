/*
 * Robolectric tests for the selection toolbar, the magnifier and the text-processing bridge call
 * UniTextSelectionUI's statics as Unity would. They check the floating ActionMode it keeps in a
 * static field, the Magnifier calls recorded by a shadow, the intents started, and the messages to
 * Unity, read back from the UnityPlayer log tag. setUp builds an Activity whose content is a
 * FrameLayout holding a SurfaceView, makes it UnityPlayer.currentActivity, and clears the log and
 * the recorded loupe calls so each test starts empty. Rects arrive in Unity's y-up form and are
 * checked after flipping against the view's height.
 */
package com.valdelix.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Magnifier;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniTextSelectionUITest.RecordingMagnifier.class)
public class UniTextSelectionUITest {
    /**
     * Separates the arguments inside the expected message strings, matching what the plug-in
     * sends.
     */
    private static final char SEP = '\u001F';
    /**
     * Holds two entries: standard entry 1, which becomes the copy item and closes the menu, and an
     * own entry titled Define with Keep set. A click reports the entry's position in this list.
     */
    private static final String MENU = "{\"Entries\":["
            + "{\"Standard\":1,\"Own\":false,\"Keep\":false,\"Title\":\"\"},"
            + "{\"Standard\":9,\"Own\":true,\"Keep\":true,\"Title\":\"Define\"}]}";

    /** Robolectric has no surface to draw a loupe on: this records what the loupe was told. */
    @Implements(Magnifier.class)
    public static class RecordingMagnifier {
        /**
         * Static, so that the shadow the runtime creates and the test share one list; setUp clears
         * it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void show(float x, float y) {
            calls.add("show " + x + "," + y);
        }

        @Implementation
        protected void dismiss() {
            calls.add("dismiss");
        }
    }

    private Activity activity;
    private View unityView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unity's view, the content's first child, holds the SurfaceView it renders to.
        final FrameLayout unity = new FrameLayout(activity);
        unity.addView(new SurfaceView(activity));
        activity.setContentView(unity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        unityView = unity;
        UnityPlayer.currentActivity = activity;
        ShadowLog.clear();
        RecordingMagnifier.calls.clear();
    }

    /**
     * Collects each message logged under the UnityPlayer tag, in log order.
     */
    private static List<String> unityMessages() {
        final List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            out.add(item.msg);
        return out;
    }

    /**
     * Reads the private static menuMode field; null means no menu is showing.
     */
    private static ActionMode runningMenu() {
        return ReflectionHelpers.getStaticField(UniTextSelectionUI.class, "menuMode");
    }

    /**
     * Registers an activity that answers ACTION_PROCESS_TEXT for text/plain, labelled with its
     * package name; exported decides whether the query lists it.
     */
    private ComponentName installProcessor(String pkg, boolean exported) throws Exception {
        final ComponentName component = new ComponentName(pkg, pkg + ".Process");
        final ActivityInfo info = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        info.exported = exported;
        info.nonLocalizedLabel = pkg;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PROCESS_TEXT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void menuEntryClickReachesUnityAndClosesUnlessKept() {
        // x 10, y 100, width 40 and height 50 become left 10, right 50, bottom h − 100 and top h −
        // 150.
        UniTextSelectionUI.showMenu(4, 10, 100, 40, 50, MENU);
        final ActionMode mode = runningMenu();
        // Unity's y-up rect, flipped onto the view.
        assertEquals(new Rect(10, unityView.getHeight() - 150, 50, unityView.getHeight() - 100),
                ReflectionHelpers.getField(mode, "mContentRect"));
        // Copy takes the system's title, and the own entry gets item id 2.
        final Menu menu = mode.getMenu();
        assertEquals(2, menu.size());
        assertEquals(activity.getString(android.R.string.copy), menu.findItem(android.R.id.copy).getTitle());
        assertEquals("Define", menu.findItem(2).getTitle());

        // Define, at position 1, is kept, so the menu stays open. Copy, at position 0, closes it,
        // and a dismissal message follows its action.
        menu.performIdentifierAction(2, 0);
        assertSame(mode, runningMenu());
        menu.performIdentifierAction(android.R.id.copy, 0);
        assertNull(runningMenu());
        assertEquals(Arrays.asList("_UniTextSelectionUI.OnMenuAction(4" + SEP + "1)",
                "_UniTextSelectionUI.OnMenuAction(4" + SEP + "0)",
                "_UniTextSelectionUI.OnMenuDismissed(4)"), unityMessages());
    }

    @Test
    public void hideMenuClosesOnlyTheCurrentRequestSilently() {
        // The second request replaces the first. Hiding the stale token 4 leaves it running, and
        // closing through hideMenu sends no message at all.
        UniTextSelectionUI.showMenu(4, 10, 100, 40, 50, MENU);
        UniTextSelectionUI.showMenu(5, 10, 200, 40, 50, MENU);
        final ActionMode mode = runningMenu();
        UniTextSelectionUI.hideMenu(4);
        assertSame(mode, runningMenu());
        UniTextSelectionUI.hideMenu(5);
        assertNull(runningMenu());
        assertEquals(Collections.emptyList(), unityMessages());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeDarkensTheSelectionToolbarTheme() {
        // isLightTheme is nonzero before the menu and zero once showMenu has run under the night
        // qualifier.
        final TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertTrue(light.data != 0);
        UniTextSelectionUI.showMenu(4, 10, 100, 40, 50, MENU);
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        UniTextSelectionUI.hideMenu(4);
    }

    @Test
    public void malformedMenuPayloadThrowsAndShowsNothing() {
        // An entry lacking fields makes parsing fail; the JSONException comes wrapped, and nothing
        // is shown or sent.
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> UniTextSelectionUI.showMenu(4, 10, 100, 40, 50, "{\"Entries\":[{\"Standard\":1}]}"));
        assertTrue(e.getCause() instanceof JSONException);
        assertNull(runningMenu());
        assertEquals(Collections.emptyList(), unityMessages());
    }

    @Test
    public void magnifierShowsOnTheSurfaceAtTheCaretBandAndHides() {
        // Focus x 130 clamps into the caret band 100..104; y is the band's centre 60, flipped.
        UniTextSelectionUI.showMagnifier(130, 5, 100, 50, 4, 20);
        UniTextSelectionUI.hideMagnifier();
        // The arguments are focus x and y, then the band's x, y, width and height. The band
        // therefore spans x 100..104 and y 50..70, whose centre 60 is flipped to view height − 60.
        assertEquals(Arrays.asList("show 104.0," + (unityView.getHeight() - 60) + ".0", "dismiss"),
                RecordingMagnifier.calls);
    }

    @Test
    public void queryListsStartableProcessorsOnly() throws Exception {
        // Only the exported processor is listed, and org.json writes the '/' of the flattened
        // component name as "\/".
        final ComponentName open = installProcessor("com.example.translate", true);
        installProcessor("com.example.hidden", false);
        assertEquals("{\"Items\":[{\"Label\":\"com.example.translate\",\"Component\":\""
                        + open.flattenToString().replace("/", "\\/") + "\"}]}",
                UniTextSelectionUI.queryTextProcessors());
    }

    @Test
    public void processedTextComesBackToUnity() throws Exception {
        // checkActivities(true) makes Robolectric refuse to start any activity that no installed
        // component resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ComponentName processor = installProcessor("com.example.translate", true);
        // processText starts UniTextProcessTextActivity, which then starts the chosen processor
        // for a result, passing the text and the read-only flag from the last argument.
        UniTextSelectionUI.processText(7, processor.flattenToString(), "hello", true);
        final Intent launch = shadowOf(activity).getNextStartedActivity();
        final UniTextProcessTextActivity trampoline =
                Robolectric.buildActivity(UniTextProcessTextActivity.class, launch).setup().get();
        final ShadowActivity.IntentForResult target = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(processor, target.intent.getComponent());
        assertEquals("hello", target.intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
        assertTrue(target.intent.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, false));

        // A RESULT_OK carrying new text finishes the trampoline and returns that text to Unity
        // under token 7.
        shadowOf(trampoline).receiveResult(target.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_PROCESS_TEXT, "HELLO"));
        assertTrue(trampoline.isFinishing());
        assertEquals(Collections.singletonList("_UniTextSelectionUI.OnProcessTextResult(7" + SEP + "HELLO)"),
                unityMessages());
    }

    @Test
    public void unstartableProcessorAnswersTheTokenWithoutText() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The component is not installed, so the trampoline finishes at once and answers token 8
        // with no text argument.
        UniTextSelectionUI.processText(8, "com.example.gone/.Process", "hello", false);
        final UniTextProcessTextActivity trampoline = Robolectric.buildActivity(
                UniTextProcessTextActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(trampoline.isFinishing());
        assertEquals(Collections.singletonList("_UniTextSelectionUI.OnProcessTextResult(8)"), unityMessages());
    }

    @Test
    public void shareOpensAChooserWithTheTextCutToParcelSize() {
        // The text is 99999 'a's plus a two-char surrogate pair. The expected text is the first
        // 99999 chars, so the pair is dropped whole rather than split.
        final StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 99999; ++i)
            longText.append('a');
        longText.append("\uD83D\uDE00");
        UniTextSelectionUI.shareText(longText.toString());
        // The share goes through ACTION_CHOOSER wrapping an ACTION_SEND text/plain intent.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(longText.substring(0, 99999), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
