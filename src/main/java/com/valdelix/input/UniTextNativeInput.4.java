package com.valdelix.input;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import checks.Assertions;

/**
 * Keyboard input for Unity.
 */
public final class UniTextNativeInput {

    /**
     * Creates, updates, lays out and destroys the view that hosts a native field's editor.
     */
    public interface NativeFieldPresenter {
        View create(Activity activity, EditText editor, NativeFieldContext context, NativeFieldPresentation presentation);

        void update(View overlay, EditText editor, NativeFieldContext context, NativeFieldPresentation presentation);

        void layout(View overlay, EditText editor, int rootWidth, int rootHeight,
                    int visibleBottomGap, int editorX, int editorY);

        void destroy(View overlay, EditText editor);
    }

    /** Presenter id, placeholder, identifier and presenter data of a native field. */
    public static final class NativeFieldPresentation {
        private final String presenterId;
        private final String placeholder;
        private final String identifier;
        private final String presenterData;

        private NativeFieldPresentation(String presenterId, String placeholder, String identifier, String presenterData) {
            this.presenterId = UniTextNativeInput.requireManagedPresenterId(presenterId);
            // Null strings are stored as "", so the getters never return null.
            this.placeholder = placeholder == null ? "" : placeholder;
            this.identifier = identifier == null ? "" : identifier;
            this.presenterData = presenterData == null ? "" : presenterData;
        }

        public String getPresenterId() {
            return presenterId;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getPresenterData() {
            return presenterData;
        }
    }

    /** An action held back while the Activity is rebinding, with an optional cancellation. */
    public static final class DeferredActivityAction {
        private final int sessionId;
        private final Runnable action;
        private final Runnable cancellation;

        private DeferredActivityAction(int sessionId, Runnable action, Runnable cancellation) {
            this.sessionId = sessionId;
            this.action = action;
            this.cancellation = cancellation;
        }

        private void cancel() {
            // The cancellation is optional. A deferred action without one is just dropped.
            Runnable cancellation = this.cancellation;
            if (cancellation != null) {
                cancellation.run();
            }
        }
    }

    /**
     * Lookups happen on the calling thread, not the UI thread, so the map must allow concurrent
     * access.
     */
    private static final Map<String, NativeFieldPresenter> NATIVE_FIELD_PRESENTERS =
            new ConcurrentHashMap<>();
    private static final NativeFieldPresenter SYSTEM_PRESENTER = new SystemNativeFieldPresenter();

    private static UniTextNativeInput instance;

    private static void reportInputFault(int sessionId, int epoch, Throwable error) {
        // Faults without a positive session id are not reported.
        if (sessionId <= 0) {
            return;
        }

        String type = error.getClass().getName();
        // A null or empty message falls back to the exception class name. Fields are separated by
        // U+001F.
        String message = error.getMessage() == null || error.getMessage().isEmpty()
                ? type : type + ": " + error.getMessage();
        try {
            sendRequiredMessage("OnNativeInputFault",
                    sessionId + "\u001f" + epoch + "\u001f" + message);
        } catch (Throwable reportFailure) {
            Log.e("UniText", "Native input fault reporting failed.", reportFailure);
        }
    }

    private static boolean reportsEdit(String type) {
        // Every message type except key downs and text actions counts as an edit.
        return !type.equals("OnKeyDown") && !type.equals("OnTextAction");
    }

    private static UniTextNativeInput requireCurrent() {
        UniTextNativeInput result = current();
        if (result != null) {
            return result;
        }
        Assertions.fail("UniText native input is not initialized.");
        return null;
    }

    private static String requireManagedPresenterId(String id) {
        // Ids with leading or trailing whitespace are rejected. For example, " system" does not
        // pass.
        if (id == null || id.isEmpty() || !id.equals(id.trim())) {
            Assertions.reject("Managed native field presenter ids must be nonempty and normalized.");
            return null;
        }
        return id;
    }

    private void requireQuiescedRelease() {
        // The producer must be frozen and its barrier dispatched first. Native fields also need no
        // in-flight event and an empty operation queue.
        if (!inputProducerFrozen || !quiesceBarrierDispatched) {
            Assertions.fail("An active input session must quiesce before release.");
            return;
        }
        if (!isNativeField) {
            return;
        }
        if (inFlightNativeEvent != null || !nativeOperations.isEmpty()) {
            Assertions.fail("A native input session cannot release with pending intents.");
        }
    }

    private static String resolveAutofillHint(int hint) {
        switch (hint) {
            case 1: return "username";
            case 2: return "password";
            case 3: return "newPassword";
            case 4: return "smsOTPCode";
            case 5: return "emailAddress";
            case 6: return "phone";
            case 7: return "name";
            case 8: return "personGivenName";
            case 9: return "personFamilyName";
            case 10: return "postalAddress";
            case 11: return "postalCode";
            case 12: return "creditCardNumber";
            case 13: return "url";
            default:
                Assertions.reject("Unknown native autofill hint: " + hint);
                return null;
        }
    }

    /**
     * An unchanged visibility gives 5. A change gives 0 when the keyboard became visible and 3
     * when it was hidden.
     */
    private static int resolveKeyboardPhase(boolean wasVisible, boolean visible) {
        if (wasVisible == visible) {
            return 5;
        }
        return visible ? 0 : 3;
    }

    private static NativeFieldPresenter resolvePresenter(String id) {
        // "system" is checked before the registry, so a registered presenter cannot replace the
        // built-in one.
        if ("system".equals(id)) {
            return SYSTEM_PRESENTER;
        }
        NativeFieldPresenter presenter = NATIVE_FIELD_PRESENTERS.get(id);
        if (presenter != null) {
            return presenter;
        }
        Assertions.reject("Unknown native field presenter: " + id);
        return null;
    }

    public static boolean returnKeyCommits(int returnKey) {
        // Only return key values 1, 2, 3 and 6 commit.
        return returnKey == 1
                || returnKey == 2
                || returnKey == 3
                || returnKey == 6;
    }

    /**
     * Read off the UI thread when choosing where to post, hence volatile.
     */
    private volatile Activity activity;
    /**
     * Read from the calling thread in runInputTransaction and written on the UI thread, hence
     * volatile.
     */
    private volatile boolean activityRebindPending;
    private int deferredActivitySessionId;
    private int transparentSessionId;
    private int transparentEpoch;
    private int transparentRevision;
    private int transparentEditRevision;
    private boolean contextRestartPending;
    private final ArrayDeque<DeferredActivityAction> deferredActivityActions = new ArrayDeque<>();
    private boolean quiesceBarrierDispatched;
    private int quiesceRequestId;
    private int contextVersion;
    private int contextWindowStart;
    private boolean transparentShowKeyboard;
    private boolean inputProducerFrozen;
    private String frozenNativeText;
    private int frozenNativeSelectionStart;
    private int frozenNativeSelectionEnd;
    private UniTextInputConnection transparentInputConnection;

    private View activeView;
    private boolean isNativeField;
    private ReplicaEditText nativeField;
    private NativeFieldEvent inFlightNativeEvent;
    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();
    private boolean suppressNativeEvents;
    private final StringBuilder msgBuilder = new StringBuilder(96);
    /**
     * One editable is reused for every transparent session. Context updates overwrite it in place.
     */
    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();

    /**
     * The last rectangle is kept until it can be applied. A later call replaces it.
     */
    private boolean hasPendingRect;
    private float pendingRectUnityX;
    private float pendingRectUnityY;
    private float pendingRectUnityW;
    private float pendingRectUnityH;
    private boolean softInputModeOverridden;
    private int savedAdjustMode;

    private void restartNativeFieldInput() {
        if (nativeField == null) return;
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.restartInput(nativeField);
    }

    private void restoreFrozenNativeSelection() {
        if (nativeField == null) return;
        // Callbacks are suppressed so restoring the selection is not reported as a user change.
        nativeField.suppressCallbacks = true;
        try {
            int length = nativeField.length();
            // The saved selection is clamped to the current length. For example, a frozen
            // selection of 8..10 on a 5 character field becomes 5..5.
            nativeField.setSelection(
                    clamp(frozenNativeSelectionStart, 0, length),
                    clamp(frozenNativeSelectionEnd, 0, length));
        } finally {
            nativeField.suppressCallbacks = false;
        }
    }

    private void restoreFrozenNativeState() {
        if (nativeField == null || frozenNativeText == null) return;
        nativeField.suppressCallbacks = true;
        try {
            // Text is only replaced when it differs. The selection is then set again in either
            // case.
            if (!contentEquals(nativeField.getText(), frozenNativeText)) {
                nativeField.setText(frozenNativeText);
            }
            int length = nativeField.length();
            nativeField.setSelection(
                    clamp(frozenNativeSelectionStart, 0, length),
                    clamp(frozenNativeSelectionEnd, 0, length));
        } finally {
            nativeField.suppressCallbacks = false;
        }
    }

    /**
     * Sets suppressNativeEvents around the restore so the replayed composition is not reported
     * back as a new edit. The previous value is restored so nested calls keep their outer setting.
     */
    private void restoreNativeComposition(ReplicaInputConnection connection,
                                          String text, int cursorOffset) {
        boolean oldSuppression = suppressNativeEvents;
        suppressNativeEvents = true;
        try {
            connection.applySetComposingText(text, 1);
            Editable editable = nativeField.getText();
            int composingStart = BaseInputConnection.getComposingSpanStart(editable);
            if (composingStart >= 0) {
                // The cursor is kept inside the composing range. For example, with composing start
                // 4, text "abc" and offset 5, clamp(9, 4, 7) gives 7.
                int cursor = clamp(composingStart + cursorOffset, composingStart,
                        Math.min(editable.length(), composingStart + text.length()));
                connection.applySetSelection(cursor, cursor);
            }
        } finally {
            suppressNativeEvents = oldSuppression;
        }
    }

    private void restoreSoftInputAdjust() {
        if (!softInputModeOverridden) {
            return;
        }
        if (activity == null) {
            // Without an Activity there is no window to restore, so the override is just
            // forgotten.
            softInputModeOverridden = false;
            return;
        }
        // Keep the state bits, put back the saved adjust bits.
        int state = activity.getWindow().getAttributes().softInputMode & 0xf;
        activity.getWindow().setSoftInputMode(state | savedAdjustMode);
        softInputModeOverridden = false;
    }

    private void resumeInputProducer() {
        // A frozen producer may only resume after its quiesce barrier has been dispatched.
        // Resuming clears the barrier request and the frozen text.
        if (inputProducerFrozen && !quiesceBarrierDispatched) {
            Assertions.fail("Input cannot resume before its quiesce barrier.");
            return;
        }
        inputProducerFrozen = false;
        quiesceRequestId = 0;
        quiesceBarrierDispatched = false;
        frozenNativeText = null;
    }

    private void resumeTransparent(
            KeyReceiverView receiver,
            int sessionId,
            int epoch,
            int inputTypeFlags,
            int imeActionFlags,
            boolean showKeyboard) {
        // Read before it is overwritten, so the keyboard is hidden only when the previous session
        // asked to show it and this one does not.
        boolean shouldHideKeyboard = transparentShowKeyboard;
        receiver.rebind(sessionId, epoch, inputTypeFlags, imeActionFlags);
        transparentSessionId = sessionId;
        transparentEpoch = epoch;
        // Revisions restart at 0 for the new session. An older acknowledgement can then not mark a
        // context as current.
        transparentRevision = 0;
        transparentEditRevision = 0;
        contextRestartPending = false;
        transparentInputConnection = null;
        transparentShowKeyboard = showKeyboard;
        resumeInputProducer();
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Restarting input makes the input method pick up the new input type and action flags.
            imm.restartInput(receiver);
        }
        if (showKeyboard) {
            showSoftInput(receiver);
        } else if (shouldHideKeyboard) {
            hideSoftInput(receiver);
        }
    }

    private Dialog imeControlKick;

    private void runImeControlKick(final View view) {
        // Briefly shows a 1x1 non-touchable dialog to pulse window focus, then refocuses the view.
        if (imeControlKick != null || activity == null || activity.isFinishing()) return;
        Log.i("UniText", "Ime control kick: pulsing window focus");
        final Dialog kick = new Dialog(activity);
        kick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = kick.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(1, 1);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not touchable and not touch modal, so touches reach the game window while the 1x1 dialog
        // is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The keyboard state is left unchanged and the layout is not adjusted, so the dialog
        // itself does not move or resize the game.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP | Gravity.START;
        window.setAttributes(attributes);
        kick.setCancelable(false);
        imeControlKick = kick;
        kick.show();
        view.postDelayed(new Runnable() {
            @Override public void run() {
                if (imeControlKick == kick) imeControlKick = null;
                try {
                    // The dialog may already be gone by now, so a failed dismiss is ignored.
                    kick.dismiss();
                } catch (RuntimeException ignored) {
                }
                // Focus returns to the view only if it is still the active view after the 200 ms
                // delay.
                if (view == activeView) {
                    view.requestFocus();
                }
            }
        }, 200);
    }

    private void runInputTransaction(int sessionId, boolean permitActivityRebind, final Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The main thread cannot wait on itself. While a rebind is pending, a deferred action
            // could never run before this returns, so this fails instead of running the action out
            // of order.
            if (permitActivityRebind && activityRebindPending) {
                Assertions.fail("An input transaction cannot run on the Android main thread while the Activity is rebinding.");
                return;
            }
            action.run();
            return;
        }
        // From any thread other than the main thread, the action is posted to the UI thread and
        // this call blocks until it has run or has been cancelled.
        final CountDownLatch completed = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final Runnable transaction = new Runnable() {
            @Override public void run() {
                try {
                    action.run();
                } catch (Throwable error) {
                    failure.set(error);
                } finally {
                    completed.countDown();
                }
            }
        };
        if (permitActivityRebind) {
            runWhenActivityReady(sessionId, transaction, new Runnable() {
                @Override public void run() {
                    Throwable abort = new IllegalStateException(
                            "The input transaction was aborted during Activity rebind.");
                    // Records the abort only if no error was recorded first, so an exception
                    // thrown by the action is never replaced by the abort. The loop ends as soon
                    // as either error is present.
                    while (!failure.compareAndSet(null, abort) && failure.get() == null) {
                    }
                    completed.countDown();
                }
            });
        } else {
            Activity currentActivity = activity;
            if (currentActivity == null) {
                currentActivity = UnityPlayer.currentActivity;
            }
            if (currentActivity == null) {
                Assertions.fail("Unity has no active Activity.");
                return;
            }
            // This path never defers for a rebind. The action is posted straight to the current
            // Activity's UI thread.
            currentActivity.runOnUiThread(transaction);
        }

        // The wait cannot be cut short. An interrupt is remembered and set again on the thread
        // after completion, so the caller still sees it without the UI work being left half done.
        boolean interrupted = false;
        while (true) {
            try {
                completed.await();
                break;
            } catch (InterruptedException ignored) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // An error thrown on the UI thread, or the rebind abort, is rethrown here on the calling
        // thread.
        Throwable error = failure.get();
        if (error != null) {
            throw propagate(error);
        }
    }

    private void runWhenActivityReady(final int sessionId, final Runnable action,
                                      final Runnable cancellation) {
        Activity currentActivity = activity;
        if (currentActivity == null) {
            currentActivity = UnityPlayer.currentActivity;
        }
        if (currentActivity == null) {
            Assertions.fail("Unity has no active Activity.");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // While the Activity is rebinding, actions are queued in order with their
                // cancellation instead of running now.
                if (!activityRebindPending) {
                    action.run();
                } else {
                    // A nonzero session id becomes the current deferred session. An action posted
                    // with session id 0 is filed under the last nonzero session deferred.
                    if (sessionId != 0) deferredActivitySessionId = sessionId;
                    deferredActivityActions.addLast(new DeferredActivityAction(
                            sessionId != 0 ? sessionId : deferredActivitySessionId,
                            action, cancellation));
                }
            }
        });
    }

    private void sendKeyboardEvent(int sessionId, int epoch, int state,
                                   int fromSource, int toSource,
                                   float timeSec, int eventType,
                                   float confidence, boolean replayed) {
        // The shared builder is reset before each message. The time is sent in milliseconds and
        // the confidence scaled by 10000. For example, 1.25 s gives 1250 and 0.5 gives 5000.
        StringBuilder sb = msgBuilder;
        sb.setLength(0);
        sendMessage("OnKeyboardEvent", sb
                .append(sessionId).append('\u001f')
                .append(epoch).append('\u001f')
                .append(state).append('\u001f')
                .append(fromSource).append('\u001f')
                .append(toSource).append('\u001f')
                .append(Math.round(timeSec * 1000f)).append('\u001f')
                .append(eventType).append('\u001f')
                .append(Math.round(confidence * 10000f)).append('\u001f')
                .append(replayed ? 1 : 0).toString());
    }

    /**
     * Delivery failures are logged and swallowed. sendRequiredMessage below lets them propagate. A
     * null payload is sent as "".
     */
    private static void sendMessage(String method, String payload) {
        try {
            UnityPlayer.UnitySendMessage("_UniTextNativeInput", method,
                    payload != null ? payload : "");
        } catch (Exception e) {
            Log.w("UniText", "sendMessage failed: " + method, e);
        }
    }

    private void sendNativeAction(String action, int modifiers) {
        // The first constructor argument selects the event kind. Actions use 3, barriers 4,
        // compositions 1, edits 0 and selections 2.
        NativeFieldEvent event = new NativeFieldEvent(3, 0, 0, 0, 0, 0, -1, action);
        event.modifiers = modifiers;
        enqueueNativeEvent(event);
    }

    private void sendNativeBarrier(int requestId) {
        enqueueNativeEvent(new NativeFieldEvent(4, 0, 0, 0, 0, 0, -1, null, requestId));
    }

    private void sendNativeComposition(int revision, int intentId, int start, String text, int cursorOffset) {
        enqueueNativeEvent(new NativeFieldEvent(1, revision, intentId, start, 0, 0, cursorOffset, text));
    }

    private void sendNativeEdit(int intentId, int firstNative, String insert, int start, int oldEnd) {
        enqueueNativeEvent(new NativeFieldEvent(0, 0, intentId, firstNative, start, oldEnd, -1, insert));
    }

    private void sendNativeSelection(int anchor, int active) {
        enqueueNativeEvent(new NativeFieldEvent(2, 0, 0, 0, anchor, active, -1, null));
    }

    private static void sendRequiredMessage(String method, String payload) {
        UnityPlayer.UnitySendMessage("_UniTextNativeInput", method,
                payload != null ? payload : "");
    }

    private static boolean sendTransparentMessage(int sessionId, int epoch, String type, String payload) {
        UniTextNativeInput current = instance;
        // Messages are dropped for a native field, a session or epoch other than the current
        // transparent one, or while the producer is frozen. The return value tells the caller
        // whether anything was sent.
        if (current == null || current.isNativeField
                || current.transparentSessionId != sessionId
                || current.transparentEpoch != epoch
                || current.inputProducerFrozen) return false;
        emitTransparentMessage(sessionId, epoch, type, payload);
        return true;
    }

    /** Sets the current Unity field rectangle in Unity units. */
    public static void setInputFieldRect(final float unityX, final float unityY,
                                         final float unityW, final float unityH) {
        final UniTextNativeInput self = requireCurrent();
        self.runWhenActivityReady(new Runnable() {
            @Override public void run() { self.setInputFieldRectInternal(unityX, unityY, unityW, unityH); }
        });
    }

    private void setInputFieldRectInternal(float unityX, float unityY, float unityW, float unityH) {
        pendingRectUnityX = unityX;
        pendingRectUnityY = unityY;
        pendingRectUnityW = unityW;
        pendingRectUnityH = unityH;
        hasPendingRect = true;
        applyPendingRectIfPossible();
    }

    /** Applies Unity's text window and selection on the UI thread. */
    public static void setTextContext(
            final int version,
            final int acknowledgedRevision,
            final String text,
            final int windowStart,
            final int selStart,
            final int selEnd,
            final boolean forceRestart) {
        final UniTextNativeInput self = requireCurrent();
        self.runWhenActivityReady(new Runnable() {
            @Override public void run() {
                self.setTextContextInternal(version, acknowledgedRevision, text,
                        windowStart, selStart, selEnd, forceRestart);
            }
        });
    }

    private void setTextContextInternal(int version, int acknowledgedRevision, String text,
                                        int windowStart, int selStart, int selEnd, boolean forceRestart) {
        if (isNativeField || !(activeView instanceof KeyReceiverView)) {
            return;
        }
        boolean restart = forceRestart || contextRestartPending;
        // A context older than the latest local edit is dropped; only a pending restart is kept.
        if (acknowledgedRevision < transparentEditRevision) {
            contextRestartPending = restart;
            return;
        }
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder editable = sharedEditable;
        boolean unchanged = contentEquals(editable, text);
        // Leave an active composition alone unless the text matches or a restart is asked for.
        if (!restart && !unchanged && BaseInputConnection.getComposingSpanStart(editable) >= 0) {
            return;
        }
        contextRestartPending = false;
        contextVersion = version;
        contextWindowStart = windowStart;
        // Unity sends absolute selection offsets. They become offsets into the window and are
        // clamped to it. For example, selStart 120 with windowStart 100 and a 15 character text
        // gives 15, not 20.
        int start = clamp(selStart - windowStart, 0, text.length());
        int end = clamp(selEnd - windowStart, 0, text.length());
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With identical text and no restart, only the selection moves and the connection reports
        // the new state. The input method is not restarted.
        if (!restart && unchanged) {
            Selection.setSelection(editable, start, end);
            UniTextInputConnection connection = transparentInputConnection;
            if (connection != null) {
                connection.reportEditableState();
            }
        } else {
            // Changed text replaces the whole shared editable. The selection is set after the
            // replace so it refers to the new text.
            editable.replace(0, editable.length(), text);
            Selection.setSelection(editable, start, end);
            if (restart) {
                if (imm != null) {
                    imm.restartInput(activeView);
                }
            } else {
                UniTextInputConnection connection = transparentInputConnection;
                if (connection != null) {
                    connection.reportEditableState();
                }
            }
        }
    }

    /** Shows a native Android field for the given input session. */
    public static void showKeyboardNativeField(
            final int sessionId,
            final int producerEpoch,
            final int initialAuthorityRevision,
            final int inputTypeFlags,
            final int imeActionFlags,
            final int returnKey,
            final boolean wraps,
            final boolean acceptsNewlines,
            final boolean readOnly,
            final boolean copyAllowed,
            final boolean passwordMode,
            final int autofillHint,
            final String initialText,
            final int selectionStart,
            final int selectionEnd,
            String presenterId,
            String placeholder,
            String identifier,
            String presenterData) {
        // The presentation and presenter are checked on the calling thread, so a bad id is
        // rejected before any UI work is queued.
        final NativeFieldPresentation presentation = new NativeFieldPresentation(
                presenterId, placeholder, identifier, presenterData);
        final NativeFieldPresenter presenter = resolvePresenter(presentation.getPresenterId());
        final UniTextNativeInput self = requireCurrent();
        self.runInputTransaction(sessionId, true, new Runnable() {
            @Override public void run() {
                self.showNativeFieldInternal(sessionId, producerEpoch, initialAuthorityRevision, inputTypeFlags,
                        imeActionFlags, returnKey, wraps, acceptsNewlines, readOnly,
                        copyAllowed, passwordMode, autofillHint, initialText, selectionStart,
                        selectionEnd, presenter, presentation);
            }
        });
    }

    /** Starts a transparent input session, optionally showing the software keyboard. */
    public static void showKeyboardTransparent(final int sessionId, final int epoch,
            final int inputTypeFlags, final int imeActionFlags,
            final boolean showSoftwareKeyboard) {
        final UniTextNativeInput self = requireCurrent();
        self.runInputTransaction(sessionId, true, new Runnable() {
            @Override public void run() {
                self.showTransparentInternal(sessionId, epoch, inputTypeFlags,
                        imeActionFlags, showSoftwareKeyboard);
            }
        });
    }

}
