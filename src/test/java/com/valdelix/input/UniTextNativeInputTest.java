/*
 * Robolectric tests drive the input plug-in the way Unity does. Each static call runs through the
 * harness's unity(...), or through call(...) on another thread. IME calls and key events then go
 * to the views the plug-in adds, and messages() returns the Unity messages that arrived since the
 * last read, in order. Two modes are covered: a hidden KeyReceiverView that turns IME traffic into
 * text, composition, selection and key messages, and a visible ReplicaEditText native field whose
 * reported events the test acknowledges with reconcileNativeField before sending the next.
 * Keyboard tracking, the docked action button, Activity recreation and the quiesce, close and
 * abort endings are checked too.
 */
package com.valdelix.input;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManagerGlobal;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.valdelix.input.UniTextNativeInput.KeyReceiverView;
import com.valdelix.input.UniTextNativeInput.ReplicaEditText;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class UniTextNativeInputTest extends UniTextNativeInputHarness {

    @Test
    public void sessionIsRebuiltInRecreatedActivityAndCallsMeanwhileWait() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        Activity old = activity;
        controller.pause().stop().destroy();

        // quiesceInput runs on its own thread while no Activity exists, so it must neither finish
        // nor send anything until startActivity gives it a window again.
        Call quiesce = call(() -> UniTextNativeInput.quiesceInput(1, 0, 9));
        assertFalse(quiesce.done());
        assertEquals(asList(), messages());

        startActivity();
        quiesce.join();
        assertNotNull(find(KeyReceiverView.class));
        // The receiver now lives only in the new Activity's window, and the destroyed Activity's
        // decor view holds none.
        assertNull(find(old.getWindow().getDecorView(), KeyReceiverView.class));
        // The last field echoes quiesceInput's third argument, 9.
        assertEquals(asList("OnNativeInputQuiesced(1|1|1|1|9)"), messages());
    }

    @Test
    public void hiddenReceiverTurnsImeCallsAndKeysIntoMessages() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 2, InputType.TYPE_CLASS_TEXT, 0, false));
        KeyReceiverView receiver = find(KeyReceiverView.class);
        assertTrue(receiver.hasFocus());
        InputConnection ic = receiver.onCreateInputConnection(new EditorInfo());

        // Composing and then committing the same "ab" yields a composition change, a text input
        // and a composition end. setSelection(0, 1) followed by an empty commit then replaces "a",
        // leaving "b".
        ic.setComposingText("ab", 1);
        ic.commitText("ab", 1);
        ic.setSelection(0, 1);
        ic.commitText("", 1);
        ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
        receiver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        receiver.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON));
        receiver.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // newCursorPosition 0 puts the caret before "xy", so the text becomes "xyb" with the caret
        // at 0, and selectAll then reports 0..3.
        ic.commitText("xy", 0);
        ic.performContextMenuAction(android.R.id.selectAll);
        ic.setComposingRegion(0, 2);

        // Every message starts with showKeyboardTransparent's first two arguments, 1 and 2, and
        // the third field rises by one per message, so this list also proves order. The send
        // action maps to submit, Ctrl+C maps to copy, and DEL and the pre-IME BACK each become a
        // key-down message.
        assertEquals(asList(
                "OnCompositionChanged(1|2|1|2|0,2,0|ab)",
                "OnTextInput(1|2|2|ab)",
                "OnCompositionEnded(1|2|3|)",
                "OnSelectionChanged(1|2|4|0|0|1)",
                "OnTextReplacement(1|2|5|0|0|1|)",
                "OnTextAction(1|2|6|submit)",
                "OnKeyDown(1|2|7|23|0)",
                "OnTextAction(1|2|8|copy)",
                "OnKeyDown(1|2|9|28|0)",
                "OnTextInput(1|2|10|xy)",
                "OnSelectionChanged(1|2|11|0|0|0)",
                "OnSelectionChanged(1|2|12|0|0|3)",
                "OnSelectionChanged(1|2|13|0|0|2)",
                "OnCompositionChanged(1|2|14|2|0,2,0|xy)"), messages());
    }

    @Test
    public void textContextFeedsImeAndRectSentBeforeShowPlacesReceiver() {
        unity(() -> UniTextNativeInput.setInputFieldRect(10, 300, 200, 40));
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        KeyReceiverView receiver = find(KeyReceiverView.class);
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) receiver.getLayoutParams();
        // Unity's rect is y-up from the bottom, so top margin = view height − y − height: y 300
        // and height 40 put the receiver's top at view height − 340, while x, width and height
        // carry over as given.
        assertEquals(asList(200, 40, 10, unityView.getHeight() - 300 - 40),
                asList(placed.width, placed.height, placed.leftMargin, placed.topMargin));
        // A rect sent while the receiver is already showing moves it in place.
        unity(() -> UniTextNativeInput.setInputFieldRect(30, 100, 50, 20));
        placed = (FrameLayout.LayoutParams) receiver.getLayoutParams();
        assertEquals(asList(50, 20, 30, unityView.getHeight() - 100 - 20),
                asList(placed.width, placed.height, placed.leftMargin, placed.topMargin));

        InputConnection ic = receiver.onCreateInputConnection(new EditorInfo());
        // The context's text starts at Unity offset 10 with selection 12..14, so the IME sees
        // local 2..4 of "hello", which is "ll"; the first argument, 3, rides along in later
        // messages.
        unity(() -> UniTextNativeInput.setTextContext(3, 0, "hello", 10, 12, 14, false));
        assertEquals("hello", ic.getExtractedText(new ExtractedTextRequest(), 0).text.toString());
        assertEquals("ll", ic.getSelectedText(0).toString());
        // A local caret of 1 comes back shifted by the offset as 11..11, tagged with context 3.
        ic.setSelection(1, 1);
        assertEquals(asList("OnSelectionChanged(1|1|1|3|11|11)"), messages());
    }

    @Test
    public void nativeFieldEnforcesItsSemanticsAndFollowsUpdatesAndFocus() {
        unity(() -> UniTextNativeInput.showKeyboardNativeField(5, 1, 1,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_SEND, 3,
                false, false, false, false, true, 2, "ab", 2, 2, "system", "Name", "login", ""));
        ReplicaEditText field = find(ReplicaEditText.class);
        assertTrue(field.hasFocus());
        assertEquals("ab", field.getText().toString());
        // The password variation brings PasswordTransformationMethod and a password autofill hint,
        // and the hint and tag come from the trailing string arguments.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEND, field.getImeOptions());
        assertSame(PasswordTransformationMethod.getInstance(), field.getTransformationMethod());
        assertEquals("password", field.getAutofillHints()[0]);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, field.getImportantForAutofill());
        assertEquals(asList("Name", "login"), asList(field.getHint().toString(), field.getTag()));
        // A local selection change is reported at once. reconcileNativeField then acknowledges it
        // with the same leading numbers, and a copy from the text menu is handled with no message
        // to Unity.
        field.selectAll();
        assertEquals(asList("OnNativeFieldSelection(5|1|1|0|2)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 1, null, 0, 2));
        assertTrue(field.onTextContextMenuItem(android.R.id.copy));
        assertEquals(asList(), messages());

        // With these flags the field is read-only: it hands the IME no InputConnection, its text
        // stays selectable and autofill is switched off.
        unity(() -> UniTextNativeInput.updateNativeField(5, 2, InputType.TYPE_CLASS_TEXT, 0, 0,
                true, true, true, true, false, 0, "system", "Other", "", ""));
        assertNull(field.onCreateInputConnection(new EditorInfo()));
        assertTrue(field.isTextSelectable());
        assertNull(field.getAutofillHints());
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO, field.getImportantForAutofill());
        assertEquals("Other", field.getHint().toString());
        // Writable again, the arrow keys still move the caret.
        unity(() -> UniTextNativeInput.updateNativeField(5, 3, InputType.TYPE_CLASS_TEXT, 0, 0,
                true, true, false, true, false, 0, "system", "Other", "", ""));
        // DPAD_LEFT collapses the 0..2 selection to a caret at 0, and the message's third field is
        // now 3, the latest update's second argument.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(asList("OnNativeFieldSelection(5|2|3|0|0)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 2, 3, null, 0, 0));

        // After a quiesce and a loss of focus, focusNativeField gives the same field its focus
        // back.
        unity(() -> UniTextNativeInput.quiesceInput(5, 0, 1));
        field.clearFocus();
        unity(() -> UniTextNativeInput.focusNativeField(5, 2));
        assertTrue(field.hasFocus());
    }

    @Test
    public void editStreamSendsEachEventAndReconcileAcknowledgesIt() {
        // Each IME call below yields one message, which the test reconciles by echoing its second
        // and third fields before making the next call.
        showNativeField(5, "ab");
        InputConnection ic = find(ReplicaEditText.class).onCreateInputConnection(new EditorInfo());

        ic.setComposingText("c", 1);
        assertEquals(asList("OnNativeFieldComposition(5|1|1|0|2|0|1|c)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 1, null, 0, 0));
        // Finishing the composition turns "c" into an edit. The reconcile that returns the full
        // text "abc" moves the third field to 2 and is followed by a composition message with no
        // text.
        ic.finishComposingText();
        assertEquals(asList("OnNativeFieldEdit(5|2|1|2|0|3|3|c)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 2, 2, "abc", 3, 3));
        assertEquals(asList("OnNativeFieldComposition(5|3|2|1|2|0|-1|)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 3, 2, null, 3, 3));
        ic.setSelection(0, 1);
        assertEquals(asList("OnNativeFieldSelection(5|4|2|0|1)"), messages());
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 4, 2, null, 0, 1));
        // The done action is reported as submit.
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(asList("OnNativeFieldAction(5|5|2|0|submit)"), messages());
    }

    @Test
    public void systemPresenterDocksAboveKeyboardWithActionButtonForNewlineFields() {
        // Return-key modes 1, 2, 3 and 6 commit; modes 4, 5 and 7 do not.
        assertEquals(asList(true, true, true, false, false, true, false),
                asList(UniTextNativeInput.returnKeyCommits(1), UniTextNativeInput.returnKeyCommits(2),
                        UniTextNativeInput.returnKeyCommits(3), UniTextNativeInput.returnKeyCommits(4),
                        UniTextNativeInput.returnKeyCommits(5), UniTextNativeInput.returnKeyCommits(6),
                        UniTextNativeInput.returnKeyCommits(7)));
        // Registering a null presenter under "system" throws IllegalArgumentException.
        try {
            UniTextNativeInput.registerNativeFieldPresenter("system", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        unity(() -> UniTextNativeInput.showKeyboardNativeField(5, 1, 1, InputType.TYPE_CLASS_TEXT, 0, 3,
                true, true, false, true, false, -1, "", 0, 0, "system", "", "", ""));
        ReplicaEditText field = find(ReplicaEditText.class);
        // This presenter adds an ImageButton drawn with ActionGlyph, disabled while the field is
        // empty.
        ImageButton send = find(ImageButton.class);
        assertTrue(send.getDrawable() instanceof UniTextNativeInput.ActionGlyph);
        assertFalse(send.isEnabled());

        View surface = (View) field.getParent().getParent();
        // An IME inset of 300 px, once the main looper has run 300 ms forward, gives the
        // presenter's surface a bottom margin of 300.
        activity.findViewById(android.R.id.content).dispatchApplyWindowInsets(imeInsets(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(300, ((FrameLayout.LayoutParams) surface.getLayoutParams()).bottomMargin);

        // Appending "hi" makes the field non-empty. Two reconciles acknowledge what it raised and
        // a bare messages() discards it; after that the button is enabled and a tap sends submit.
        field.append("hi");
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 1, 1, null, 2, 2));
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 2, 1, null, 2, 2));
        messages();
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(asList("OnNativeFieldAction(5|3|1|0|submit)"), messages());

        unity(() -> UniTextNativeInput.reconcileNativeField(5, 3, 1, null, 2, 2));
        // Switching to return-key mode 4 makes the same button send next.
        unity(() -> UniTextNativeInput.updateNativeField(5, 1, InputType.TYPE_CLASS_TEXT, 0, 4,
                true, true, false, true, false, -1, "system", "", "", ""));
        find(ImageButton.class).performClick();
        assertEquals(asList("OnNativeFieldAction(5|4|1|0|next)"), messages());

        // A tap while Unity has quiesced the field is dropped, not thrown on the main thread.
        unity(() -> UniTextNativeInput.reconcileNativeField(5, 4, 1, null, 2, 2));
        unity(() -> UniTextNativeInput.quiesceInput(5, 0, 9));
        messages();
        find(ImageButton.class).performClick();
        assertEquals(asList(), messages());
    }

    @Test
    public void keyboardIsShownAndTrackedByInsetsAnimationFromApi30() {
        // apiLevel(30) selects the WindowInsetsAnimation path, and the animation is dispatched by
        // hand on the content view.
        apiLevel(30);
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, true));
        View content = activity.findViewById(android.R.id.content);
        WindowInsetsAnimation animation =
                new WindowInsetsAnimation(WindowInsets.Type.ime(), new DecelerateInterpolator(), 200);
        content.dispatchWindowInsetsAnimationPrepare(animation);
        content.dispatchWindowInsetsAnimationStart(animation,
                new WindowInsetsAnimation.Bounds(Insets.NONE, Insets.of(0, 0, 0, 300)));
        // Halfway through a 0..300 px show, the progress step reports the 150 px inset next to the
        // 200 ms duration given to the animation.
        animation.setFraction(0.5f);
        content.dispatchWindowInsetsAnimationProgress(imeInsets(150), Collections.singletonList(animation));
        assertTrue(messages().contains("OnKeyboardEvent(1|0|0|320|150|200|2|7500|1)"));
    }

    @Test
    public void keyboardIsShownAndTrackedByLegacyProbeBeforeApi30() {
        // Below API 30 the keyboard is requested through InputMethodManager, and 100 ms of looper
        // time lets that request run.
        apiLevel(29);
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The keyboard takes the bottom 200 px of the probe's visible frame.
        int[] unityTop = new int[2];
        unityView.getLocationOnScreen(unityTop);
        // The display's height is set to end 200 px above the Unity view's bottom on screen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(unityTop[1] + unityView.getHeight() - 200);
        // Every window's global layout is dispatched so that the probe measures again; both
        // resulting events carry 200.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            window.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(asList("OnKeyboardEvent(0|0|0|320|200|0|3|0|0)", "OnKeyboardEvent(2|0|0|320|200|0|3|0|0)"),
                messages());
    }

    @Test
    public void quiesceReportsBaselineThenCloseOrAbortEndsTheSession() {
        unity(() -> UniTextNativeInput.showKeyboardTransparent(1, 1, InputType.TYPE_CLASS_TEXT, 0, false));
        InputConnection ic = find(KeyReceiverView.class).onCreateInputConnection(new EditorInfo());
        ic.setComposingText("x", 1);
        messages();
        // Quiescing with "x" still composing first commits it as text and ends the composition,
        // then sends the quiesced message carrying 7.
        unity(() -> UniTextNativeInput.quiesceInput(1, 1, 7));
        assertEquals(asList("OnTextInput(1|1|2|x)", "OnCompositionEnded(1|1|3|)", "OnNativeInputQuiesced(1|1|4|1|7)"),
                messages());
        // closeInput removes the receiver; abortInput removes a native field just as closeInput
        // removes the receiver.
        unity(() -> UniTextNativeInput.closeInput(1));
        assertNull(find(KeyReceiverView.class));

        showNativeField(2, "ab");
        unity(() -> UniTextNativeInput.abortInput(2));
        assertNull(find(EditText.class));
    }
}
