/*
 * Tests the rules UniTextNativeInput enforces on its Unity-facing statics. Every call goes through
 * the harness, which runs it on a "UnityMain" thread while pumping the main looper and collects
 * the replies from the UnityPlayer log as "Method(a|b|...)". The tests check that input from a
 * superseded show or an out-of-order reconcile is ignored, that only one native-field edit is sent
 * until Unity acknowledges it, and that close, replacement and focus wait for the quiesce barrier.
 * They also cover abort during an activity rebind, argument checks, a custom presenter failing on
 * rebind, and the copy action leaving an open selection menu. Each test starts from a cleared
 * plug-in instance and a fresh activity set up by the harness.
 */
package com.valdelix.input;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valdelix.input.UniTextNativeInput.KeyReceiverView;
import com.valdelix.input.UniTextNativeInput.NativeFieldContext;
import com.valdelix.input.UniTextNativeInput.NativeFieldPresentation;
import com.valdelix.input.UniTextNativeInput.NativeFieldPresenter;
import com.valdelix.input.UniTextNativeInput.ReplicaEditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UniTextNativeInputRulesTest extends UniTextNativeInputHarness {

    /**
     * The check needs the exact exception class, so a subclass fails it. fail's AssertionError is
     * not a RuntimeException, so it passes straight through when a call is wrongly accepted.
     */
    static void refused(Class<? extends RuntimeException> type, Runnable unityCall) {
        try {
            unity(unityCall);
            fail("accepted");
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void transparentInputOfAStaleEpochOrContextBehindLocalEditsIsDropped() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        InputConnection epoch1 = find(KeyReceiverView.class).onCreateInputConnection(new EditorInfo());
        // The local edit "a" is made before Unity's text context arrives.
        epoch1.commitText("a", 1);
        unity(() -> UniTextNativeInput.setTextContext(2, 0, "zz", 0, 0, 0, false));
        // Unity's "zz" context lands after the local edit and does not replace it.
        assertEquals("a", epoch1.getExtractedText(new ExtractedTextRequest(), 0).text.toString());

        unity(() -> UniTextNativeInput.quiesceInput(1, 0, 1));
        // After the quiesce, a new show with 2 in place of 1 leaves the first connection stale.
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 2, InputType.TYPE_CLASS_TEXT, 0, false));
        // Draining the log here leaves only the stale commit's output to check.
        messages();
        epoch1.commitText("b", 1);
        assertEquals(asList(), messages());
    }

    @Test
    public void nativeFieldRefusesStaleAuthorityAndDisorderedAcknowledgements() {
        showNativeField(5, "ab");
        ReplicaEditText field = find(ReplicaEditText.class);
        // Once a reconcile carrying 3 has been applied, the later one carrying 2 is ignored, so
        // "zz" never replaces "ab".
        unity(() -> UniTextNativeInput.reconcileNativeField(5, -1, 3, "ab", 2, 2));
        unity(() -> UniTextNativeInput.reconcileNativeField(5, -1, 2, "zz", 0, 0));
        assertEquals("ab", field.getText().toString());
        // An update carrying 2 is refused outright.
        refused(IllegalStateException.class, () -> UniTextNativeInput.updateNativeField(5, 2,
                InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE, 6, false, false, false, true, false, -1,
                "system", "", "", ""));
        unity(() -> UniTextNativeInput.quiesceInput(5, 0, 1));
        // Showing session 5 again after its quiesce is refused, while the focus call that follows
        // is accepted.
        refused(IllegalStateException.class, () -> UniTextNativeInput.showKeyboardNativeField(5, 1, 2,
                InputType.TYPE_CLASS_TEXT, 0, 0, false, false, false, true, false, -1, "ab", 2, 2, "system", "", "", ""));
        unity(() -> UniTextNativeInput.focusNativeField(5, 1));

        field.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        // The local commit of "c" is pending. A reconcile carrying 3 is refused, and one carrying
        // 1 is accepted but does not overwrite "abc" with "zz".
        refused(IllegalStateException.class, () -> UniTextNativeInput.reconcileNativeField(5, 3, 3, "abc", 3, 3));
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 3, "zz", 0, 0));
        assertEquals("abc", field.getText().toString());
    }

    @Test
    public void oneEventWaitsForAcknowledgementAndLaterEditsReplayOnUnitysText() {
        showNativeField(5, "ab");
        ReplicaEditText field = find(ReplicaEditText.class);
        InputConnection ic = field.onCreateInputConnection(new EditorInfo());
        ic.commitText("c", 1);
        ic.commitText("d", 1);
        // Only "c" is reported; "d" is held until Unity answers the first edit.
        assertEquals(asList("OnNativeFieldEdit(5|1|1|2|0|3|3|c)"), messages());

        // Unity's acknowledged text "Xabc" becomes the new base, and the held "d" is replayed on
        // it.
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 2, "Xabc", 4, 4));
        assertEquals("Xabcd", field.getText().toString());
        // The positions move from 2 and 3 to 4 and 5, matching "ab"→"abc" and then "Xabc"→"Xabcd".
        assertEquals(asList("OnNativeFieldEdit(5|2|2|4|0|5|5|d)"), messages());
    }

    @Test
    public void closeAndReplacementAreRefusedUntilTheSessionQuiesced() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        // Before any quiesce, neither closing session 1 nor showing session 2 over it is allowed.
        refused(IllegalStateException.class, () -> UniTextNativeInput.closeInput(1));
        refused(IllegalStateException.class, () -> UniTextNativeInput.showKeyboardTransparent(2, 1, 0, 0, false));
        unity(() -> UniTextNativeInput.quiesceInput(1, 0, 1));
        // After the quiesce, a close naming another session is still refused.
        refused(IllegalStateException.class, () -> UniTextNativeInput.closeInput(2));
        unity(() -> UniTextNativeInput.closeInput(1));

        showNativeField(5, "ab");
        find(ReplicaEditText.class).onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        messages();
        // The quiesce can't complete while the edit "c" is unacknowledged, so no message appears
        // and the close that follows is refused.
        unity(() -> UniTextNativeInput.quiesceInput(5, 0, 2));
        assertEquals(asList(), messages());
        refused(IllegalStateException.class, () -> UniTextNativeInput.closeInput(5));
        // The reconcile acknowledges the edit, which completes the barrier and emits the quiesced
        // message.
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 1, "abc", 3, 3));
        assertEquals(asList("OnNativeInputQuiesced(5|0|2|1|2)"), messages());
        unity(() -> UniTextNativeInput.closeInput(5));
        // Closing removes the native field from the window.
        assertNull(find(EditText.class));
    }

    @Test
    public void focusBeforeTheQuiesceBarrierIsRefusedWithoutAskingForTheKeyboard() {
        // Forces the API 29 path; the harness resets SDK_INT to 35 after each test.
        apiLevel(29);
        showNativeField(5, "ab");
        ReplicaEditText field = find(ReplicaEditText.class);
        field.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        unity(() -> UniTextNativeInput.quiesceInput(5, 0, 2));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Three seconds of idling let pending show work run. The keyboard is then hidden, so the
        // final check can see whether the refused focus asked for it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

        refused(IllegalStateException.class, () -> UniTextNativeInput.focusNativeField(5, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even a second later, the refused focus has not reopened the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void abortDuringActivityRebindCancelsTheWaitingCallAndNothingIsRebuilt() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        // The activity is destroyed while session 1 is still open.
        controller.pause().stop().destroy();
        // call() returns once the Unity thread blocks, leaving this quiesce waiting.
        Call waiting = call(() -> UniTextNativeInput.quiesceInput(1, 0, 9));
        // Aborting from a second Unity call makes the waiting call end with IllegalStateException.
        unity(() -> UniTextNativeInput.abortInput(1));
        try {
            waiting.join();
            fail("ran");
        } catch (IllegalStateException expected) {
        }
        // A new activity after the abort gets no rebuilt receiver and no messages.
        startActivity();
        assertNull(find(KeyReceiverView.class));
        assertEquals(asList(), messages());
    }

    @Test
    public void callsWithANonPositiveSessionOrAnEmptyIdOrTextOutsideSelectionAreRejected() {
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.showKeyboardTransparent(0, 1, 0, 0, false));
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.showKeyboardTransparent(1, 0, 0, 0, false));
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.quiesceInput(0, 0, 1));
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.closeInput(0));
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.abortInput(-1));
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.focusNativeField(0, 1));
        // Session 0 is refused even with empty text and a selection of 0.
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.showKeyboardNativeField(0, 1, 1, 0, 0, 0,
                false, false, false, true, false, -1, "", 0, 0, "system", "", "", ""));
        // A selection of 1 lies outside the empty text.
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.showKeyboardNativeField(1, 1, 1, 0, 0, 0,
                false, false, false, true, false, -1, "", 1, 1, "system", "", "", ""));
        // An empty presenter name is refused.
        refused(IllegalArgumentException.class, () -> UniTextNativeInput.showKeyboardNativeField(1, 1, 1, 0, 0, 0,
                false, false, false, true, false, -1, "ab", 0, 0, "", "", "", ""));
        // None of the refused calls left a field behind.
        assertNull(find(EditText.class));
        try {
            // Called directly rather than through unity(), since registration is checked without a
            // Unity thread; a blank name is refused.
            UniTextNativeInput.registerNativeFieldPresenter(" ", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void customPresenterHostsTheFieldAndAFailedRebindIsReportedAsFault() {
        final int[] creates = {0};
        // Registered with surrounding spaces, yet the show below finds it under "custom".
        UniTextNativeInput.registerNativeFieldPresenter(" custom ", new NativeFieldPresenter() {
            @Override public View create(Activity activity, EditText input, NativeFieldContext context,
                    NativeFieldPresentation presentation) {
                // The first create succeeds and every later one throws "boom", simulating a failed
                // rebind.
                if (++creates[0] > 1) throw new IllegalStateException("boom");
                FrameLayout root = new FrameLayout(activity);
                root.addView(input);
                return root;
            }
            @Override public void update(View root, EditText input, NativeFieldContext context,
                    NativeFieldPresentation presentation) {}
            @Override public void layout(View root, EditText input, int left, int top, int right, int bottom,
                    int keyboard) {}
            @Override public void destroy(View root, EditText input) {}
        });
        unity(() -> UniTextNativeInput.showKeyboardNativeField(5, 4, 1, InputType.TYPE_CLASS_TEXT, 0, 0,
                false, false, false, true, false, -1, "ab", 2, 2, "custom", "", "", ""));
        assertNotNull(find(ReplicaEditText.class));
        try {
            // A second registration under "custom" is refused.
            UniTextNativeInput.registerNativeFieldPresenter("custom", null);
            fail();
        } catch (IllegalStateException expected) {
        }

        // The new activity makes the presenter create again, which throws. The field is not
        // rebuilt, and the fault is reported with the session, its second argument and the
        // exception text.
        controller.pause().stop().destroy();
        startActivity();
        assertNull(find(ReplicaEditText.class));
        assertEquals(asList("OnNativeInputFault(5|4|java.lang.IllegalStateException: boom)"), messages());
    }

    @Test
    public void openSelectionMenuLosesCopyOnceCopyingIsDisallowed() {
        // The selection 0..2 covers all of "ab".
        unity(() -> UniTextNativeInput.showKeyboardNativeField(5, 1, 1, InputType.TYPE_CLASS_TEXT, 0, 0,
                false, false, false, true, false, -1, "ab", 0, 2, "system", "", "", ""));
        ReplicaEditText field = find(ReplicaEditText.class);
        // As a long press does: the editor starts its selection menu with the field's callback.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(field, "mEditor"), "startActionModeInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        // Reads the menu of the action mode the field stored when the editor started it.
        Menu menu = ReflectionHelpers.<ActionMode>getField(field, "selectionActionMode").getMenu();
        assertNotNull(menu.findItem(android.R.id.copy));
        // The flag that was true in the show call is now false, and the copy item drops out of the
        // menu that is already open.
        unity(() -> UniTextNativeInput.updateNativeField(5, 1, InputType.TYPE_CLASS_TEXT, 0, 0,
                false, false, false, false, false, -1, "system", "", "", ""));
        assertNull(menu.findItem(android.R.id.copy));
    }
}
