package com.valdelix.input;
import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.unity3d.ads.adplayer.c_2;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;

import util.Assertions;

public final class UniTextNativeInput {
    private static final int OPERATION_QUIESCE = 9;

    private static final int EVENT_EDIT = 0;
    private static final int EVENT_COMPOSITION = 1;
    private static final int EVENT_SELECTION = 2;
    private static final int EVENT_ACTION = 3;
    private static final int EVENT_QUIESCED = 4;

    // Separates the fields of every message sent to Unity.
    private static final char FIELD_SEPARATOR = '\u001f';
    private static final NativeFieldPresenter SYSTEM_PRESENTER =
        new SystemNativeFieldPresenter();
    private static UniTextNativeInput instance;

    private volatile Activity activity;

    /**
     * Operations in arrival order. The head is the operation whose events are being dispatched.
     */
    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();

    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();

    private final Rect safeInsetsBuf = new Rect();

    private FrameLayout rootContainer;

    private View activeView;

    private boolean isNativeField;

    private ReplicaEditText nativeField;

    private int nativeSessionId;

    private int transparentSessionId;

    private int transparentEpoch;

    private int transparentEditRevision;

    private int authorityRevision;

    private UniTextInputConnection transparentInputConnection;

    private int nativeProducerEpoch;

    private NativeFieldPresenter nativeFieldPresenter;

    private View nativeFieldRoot;

    private volatile int keyboardHeight;

    private volatile boolean keyboardVisible;

    private boolean imeAnimationActive;

    private boolean inputProducerFrozen;

    private boolean quiesceBarrierDispatched;

    private int quiesceRequestId;

    private boolean suppressNativeEvents;

    /**
     * While this is set, no further native event is dispatched.
     */
    private NativeFieldEvent inFlightNativeEvent;

    private boolean replayingNativeOperations;

    /**
     * Set only while an operation is being applied. It guards against nesting and owns the events
     * that enqueueNativeEvent adds.
     */
    private ReplicaOperation activeNativeOperation;

    private boolean activityRebindFrozen;

    private boolean producerFrozenBeforeRebind;

    private boolean keyboardVisibleBeforeRebind;

    private int deferredActivitySessionId;

    private int presentationFrameTick;

    private boolean softInputModeOverridden;

    private int savedAdjustMode;

    /**
     * Cleanup failures are logged and swallowed so that hiding can still finish.
     */
    private static void destroyPresentedField(
        NativeFieldPresenter presenter,
        View fieldRoot,
        ReplicaEditText field
    ) {
        if (presenter == null) return;
        try {
            presenter.destroy(fieldRoot, field);
        } catch (Throwable cause) {
            Log.e("UniText", "Native field presenter cleanup failed.", cause);
        }
    }

    private static void detachFromParent(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        ((ViewGroup)view.getParent()).removeView(view);
    }

    private void dispatchNativeEvent(NativeFieldEvent event) {
        // The revision advances before the kind is examined, so every event consumes one,
        // including quiesce barriers and unknown kinds.
        event.revision = advanceNativeRevision();
        switch (event.kind) {
            case EVENT_EDIT: {
                StringBuilder builder =
                    new StringBuilder(event.text.length() + 80);
                appendNativeEnvelope(builder, event.revision)
                    .append(FIELD_SEPARATOR).append(event.start)
                    .append(FIELD_SEPARATOR).append(event.length)
                    .append(FIELD_SEPARATOR).append(event.selectionStart)
                    .append(FIELD_SEPARATOR).append(event.selectionEnd)
                    .append(FIELD_SEPARATOR).append(event.text);
                sendRequiredMessage("OnNativeFieldEdit", builder.toString());
                return;
            }
            case EVENT_COMPOSITION: {
                StringBuilder builder =
                    new StringBuilder(event.text.length() + 80);
                appendNativeEnvelope(builder, event.revision)
                    .append(FIELD_SEPARATOR).append(event.phase)
                    .append(FIELD_SEPARATOR).append(event.start)
                    .append(FIELD_SEPARATOR).append(event.length)
                    .append(FIELD_SEPARATOR).append(event.cursor)
                    .append(FIELD_SEPARATOR).append(event.text);
                sendRequiredMessage("OnNativeFieldComposition", builder.toString());
                return;
            }
            case EVENT_SELECTION: {
                StringBuilder builder = new StringBuilder(64);
                appendNativeEnvelope(builder, event.revision)
                    .append(FIELD_SEPARATOR).append(event.selectionStart)
                    .append(FIELD_SEPARATOR).append(event.selectionEnd);
                sendRequiredMessage("OnNativeFieldSelection", builder.toString());
                return;
            }
            case EVENT_ACTION: {
                StringBuilder builder =
                    new StringBuilder(event.text.length() + 48);
                appendNativeEnvelope(builder, event.revision)
                    .append(FIELD_SEPARATOR).append(event.modifiers)
                    .append(FIELD_SEPARATOR).append(event.text);
                sendRequiredMessage("OnNativeFieldAction", builder.toString());
                return;
            }
            case EVENT_QUIESCED: {
                // Native quiesce reports epoch 0. The barrier flag is set only after the message
                // has gone out.
                emitQuiesced(nativeSessionId, 0, event.revision,
                    authorityRevision, event.requestId);
                quiesceBarrierDispatched = true;
                return;
            }
            default:
                c_2.e(event.kind, "Unknown native field event kind: ");
        }
    }

    /**
     * Dispatch stops at the first event that needs acknowledgement and stays blocked until
     * inFlightNativeEvent is cleared. Operations leave the queue in order, only once their last
     * event has been taken.
     */
    private void drainNativeEvents() {
        if (inFlightNativeEvent != null || replayingNativeOperations) return;

        while (!nativeOperations.isEmpty()) {
            ReplicaOperation operation = nativeOperations.peekFirst();
            NativeFieldEvent event = operation.events.pollFirst();
            // An operation whose events are all sent, or which never had any, is discarded when it
            // reaches the head.
            if (event == null) {
                nativeOperations.removeFirst();
                continue;
            }

            dispatchNativeEvent(event);
            if (!event.requiresAcknowledgement()) {
                if (operation.events.isEmpty()) {
                    nativeOperations.removeFirst();
                }
                continue;
            }

            inFlightNativeEvent = event;
            return;
        }
    }

    private static void emitQuiesced(int sessionId, int epoch, int revision,
        int authorityRevision, int requestId) {
        StringBuilder builder = new StringBuilder(64);
        builder.append(sessionId).append(FIELD_SEPARATOR).append(epoch)
            .append(FIELD_SEPARATOR).append(revision)
            .append(FIELD_SEPARATOR).append(authorityRevision)
            .append(FIELD_SEPARATOR).append(requestId);
        sendRequiredMessage("OnNativeInputQuiesced", builder.toString());
    }

    /**
     * Any mismatch in instance, mode, session or epoch rejects the message and no revision is
     * consumed. Every accepted message advances the revision, but only methods that report an edit
     * record it in transparentEditRevision. A null value is sent as an empty field.
     */
    private static void emitTransparentMessage(int sessionId, int epoch,
        String method, String value) {
        UniTextNativeInput self = instance;
        if (self == null || self.isNativeField ||
            self.transparentSessionId != sessionId ||
            self.transparentEpoch != epoch) {
            Assertions.illegalState(
                "Transparent input emission requires an active session.");
            return;
        }
        int revision = self.advanceTransparentRevision();
        if (reportsEdit(method)) self.transparentEditRevision = revision;

        StringBuilder builder = new StringBuilder();
        builder.append(sessionId).append(FIELD_SEPARATOR).append(epoch)
            .append(FIELD_SEPARATOR).append(revision)
            .append(FIELD_SEPARATOR).append(value == null ? "" : value);
        sendRequiredMessage(method, builder.toString());
    }

    /**
     * Events are accepted only while an operation is being applied. While suppressed they are
     * dropped and never reach Unity.
     */
    private void enqueueNativeEvent(NativeFieldEvent event) {
        if (suppressNativeEvents) return;
        ReplicaOperation operation = activeNativeOperation;
        if (operation == null) {
            Assertions.illegalState("A native field event has no owning operation.");
            return;
        }
        operation.events.addLast(event);
    }

    private void ensureRootContainer() {
        if (rootContainer != null) return;

        rootContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(rootContainer, params);
    }

    /// Reacquires keyboard focus for the exact active native field session
    /// and resumes its input producer under the given epoch.
    public static void focusNativeField(int sessionId, int producerEpoch) {
        if (sessionId <= 0) {
            Assertions.illegalArgument("sessionId must be positive.");
            return;
        }
        if (producerEpoch <= 0) {
            Assertions.illegalArgument("producerEpoch must be positive.");
            return;
        }

        final UniTextNativeInput self = requireCurrent();
        self.runInputTransaction(sessionId, true, new Runnable() {
            @Override
            public void run() {
                if (!self.isNativeField ||
                    self.nativeSessionId != sessionId ||
                    self.nativeField == null) {
                    Assertions.illegalState(
                        "Focus requires the exact active native field session.");
                    return;
                }
                if (!self.nativeField.requestFocus()) {
                    Assertions.illegalState("The native field could not regain focus.");
                    return;
                }
                // The epoch is stored only after focus and the producer have been restored. A
                // failed focus request leaves the previous epoch in place.
                self.showSoftInput(self.nativeField);
                self.resumeInputProducer();
                self.nativeProducerEpoch = producerEpoch;
            }
        });
    }

    /// Toggles a nearly transparent background on the key receiver and
    /// relayouts the decor view so that a new frame gets presented.
    private void forcePresentationFrame() {
        if (activeView instanceof KeyReceiverView) {
            activeView.setBackgroundColor(
                (++presentationFrameTick & 1) == 0 ? 0x01000000 : 0x02000000);
        }
        View decor = activity.getWindow().getDecorView();
        decor.requestLayout();
        decor.invalidate();
    }

    /**
     * Runs once per freeze. The producer and keyboard state are saved before freezing. With no
     * active view only those flags are recorded, and the producer itself is not frozen.
     */
    private void freezeForActivityRebind() {
        if (activityRebindFrozen) return;
        activityRebindFrozen = true;
        producerFrozenBeforeRebind = inputProducerFrozen;
        keyboardVisibleBeforeRebind = keyboardVisible;
        if (activeView == null) return;

        deferredActivitySessionId = activeSessionId();
        if (isNativeField) captureFrozenNativeState();

        inputProducerFrozen = true;
    }

    /**
     * Ignored while an IME animation runs, so the final inset pass cannot race the animated steps.
     */
    private void handleAppliedImeInsets(WindowInsets windowInsets) {
        if (imeAnimationActive) return;

        boolean nextVisible = windowInsets.isVisible(WindowInsets.Type.ime());
        int measuredHeight = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
        int nextHeight = UnityCoords.heightBelowWindowInset(activity, measuredHeight);
        publishKeyboardStep(nextVisible, nextHeight);
    }

    private boolean hasOutstandingNativeOperation() {
        return inFlightNativeEvent != null || !nativeOperations.isEmpty();
    }

    /**
     * The IME is hidden and focus cleared while the view is still attached. The hidden state is
     * published last, after the producer state is cleared.
     */
    private void hideInternal() {
        stopKeyboardListener();
        cancelDockedFieldAnimation();

        if (activeView != null) {
            hideSoftInput(activeView);
            activeView.clearFocus();
        }

        if (isNativeField) {
            if (rootContainer != null && nativeFieldRoot != null)
                if (nativeFieldRoot.getParent() == rootContainer)
                    rootContainer.removeView(nativeFieldRoot);

            destroyPresentedField(nativeFieldPresenter, nativeFieldRoot,
                nativeField);
            // The field is detached from whatever parent it still has after the presenter's
            // destroy has run.
            detachFromParent(nativeField);
        }
        else if (activeView != null && rootContainer != null) {
            if (activeView.getParent() == rootContainer)
                rootContainer.removeView(activeView);
        }

        clearProducerState();
        releaseEmptyRootContainer();
        restoreSoftInputAdjust();

        publishKeyboardStep(false, 0);
    }

    /**
     * On R and later the window insets controller is used when one is available. Otherwise the
     * request falls back to InputMethodManager.
     */
    private void hideSoftInput(View focusedView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsets =
                focusedView.getWindowInsetsController();
            if (windowInsets != null) {
                windowInsets.hide(WindowInsets.Type.ime());
                return;
            }
        }

        InputMethodManager manager =
            (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * A second call does not create a new instance. It registers the lifecycle again on the
     * existing one.
     */
    public static void initialize() {
        Log.i("UniText", "Native input bridge sources c7385fc35aa36b7e3c3c520fe19c429aeb8027f2489ff3f472c1042821ded632");
        if (instance == null) {
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity != null) {
                instance = new UniTextNativeInput();
                instance.activity = unityActivity;
                instance.registerActivityLifecycle();
            }
            else Assertions.illegalState("Unity has no active Activity.");
        }
        else {
            instance.registerActivityLifecycle();
            current();
        }
    }

    /**
     * The two ends may be given in either order, and the smaller one is compared with the span
     * start.
     */
    private static boolean isComposingRegion(Editable editable, int start, int end) {
        int length = editable.length();
        return BaseInputConnection.getComposingSpanStart(editable) ==
                clamp(Math.min(start, end), 0, length) &&
            BaseInputConnection.getComposingSpanEnd(editable) ==
                clamp(Math.max(start, end), 0, length);
    }

    /// Lays out the presented field. Custom presenters run with callbacks
    /// suppressed, and the replica's semantics are enforced afterwards.
    private boolean layoutPresentedField(NativeFieldPresenter presenter,
        View fieldRoot, ReplicaEditText field, int keyboardHeight) {
        if (rootContainer == null || fieldRoot.getParent() != rootContainer ||
            !containsView(fieldRoot, field)) {
            Assertions.illegalState(
                "A native field presenter has an invalid presented view hierarchy.");
            return false;
        }

        if (presenter == SYSTEM_PRESENTER) {
            readSafeInsets(safeInsetsBuf);
            presenter.layout(fieldRoot, field, safeInsetsBuf.left,
                safeInsetsBuf.top, safeInsetsBuf.right, safeInsetsBuf.bottom,
                keyboardHeight);
            return false;
        }

        ReplicaState restoredState = new ReplicaState(field, false);
        boolean previousSuppression = field.suppressCallbacks;
        field.suppressCallbacks = true;
        try {
            readSafeInsets(safeInsetsBuf);
            field.beginPresenterMutationCapture(restoredState);
            try {
                presenter.layout(fieldRoot, field, safeInsetsBuf.left,
                    safeInsetsBuf.top, safeInsetsBuf.right,
                    safeInsetsBuf.bottom, keyboardHeight);
            } finally {
                field.endPresenterMutationCapture(restoredState);
            }
            if (fieldRoot.getParent() != rootContainer ||
                !containsView(fieldRoot, field)) {
                throw new IllegalStateException(
                    "A native field presenter changed the presented view hierarchy.");
            }
            return field.enforceSemantics(restoredState, field.getTypeface());
        } catch (Throwable layoutFailure) {
            try {
                field.enforceSemantics(restoredState, restoredState.typeface);
            } catch (Throwable restoreFailure) {
                Log.e("UniText",
                    "Native field semantic restoration failed.",
                    restoreFailure);
            }
            throw propagate(layoutFailure);
        } finally {
            // The earlier suppression value is restored rather than false, so a call made while
            // suppression is already on leaves it on.
            field.suppressCallbacks = previousSuppression;
        }
    }

    /**
     * Subclasses match through instanceof. Any other interpolator, or null, maps to 3.
     */
    private static int mapInterpolatorToEasing(Interpolator interpolator) {
        if (interpolator instanceof LinearInterpolator)
            return 0;
        if (interpolator instanceof AccelerateInterpolator)
            return 1;
        if (interpolator instanceof DecelerateInterpolator)
            return 2;
        return 3;
    }

    /**
     * Surrounding whitespace is removed, and an id made only of whitespace is rejected like an
     * empty one.
     */
    private static String normalizeRegisteredPresenterId(String presenterId) {
        if (presenterId == null) {
            Assertions.illegalArgument("Native field presenter ids cannot be null.");
            return null;
        }

        String normalized = presenterId.trim();
        if (normalized.isEmpty()) {
            Assertions.illegalArgument("Native field presenter ids cannot be empty.");
            return null;
        }
        return normalized;
    }

    /**
     * The flag keeps a second call from overwriting the saved mode. 0xF0 selects the adjust bits
     * of softInputMode and 0x0F the state bits. The state bits are kept and the adjust mode is set
     * to adjust-nothing (0x30).
     */
    private void overrideSoftInputAdjust() {
        if (softInputModeOverridden || activity == null) return;

        int mode = activity.getWindow().getAttributes().softInputMode;
        savedAdjustMode = mode & 0x000000F0;
        activity.getWindow().setSoftInputMode(
            (mode & 0x0000000F) | 0x00000030);
        softInputModeOverridden = true;
    }

    /**
     * Returns false without any assertion when the caller's connection is no longer the current
     * field's connection, so input from a stale connection is dropped quietly instead of being
     * reported as a fault.
     */
    private boolean performNativeOperation(ReplicaOperation operation,
        ReplicaInputConnection owner) {
        if (owner != null && (owner.editor != nativeField ||
            owner != nativeField.inputConnection))
            return false;

        if (!isNativeField || nativeField == null) {
            Assertions.illegalState(
                "A native field operation requires an active session.");
            return false;
        }

        if (activeNativeOperation != null) {
            Assertions.illegalState("Native field operations cannot be nested.");
            return false;
        }

        if (inputProducerFrozen) return false;

        // Mapping and composition bases are captured only while earlier operations are still
        // queued or awaiting acknowledgement; an operation that starts on an idle queue skips the
        // capture.
        if (hasOutstandingNativeOperation()) {
            operation.captureMappingBase(this, nativeField);
            operation.captureCompositionBase(nativeField);
        }
        nativeOperations.addLast(operation);
        activeNativeOperation = operation;
        try {
            operation.apply(this, owner != null ? owner :
                nativeField.inputConnection, false);
        } finally {
            activeNativeOperation = null;
        }

        // An operation that produced no events is dropped at once. It was added last and nothing
        // ran in between, so removeLastOccurrence finds it.
        if (operation.events.isEmpty()) {
            nativeOperations.removeLastOccurrence(operation);
        }
        drainNativeEvents();
        return operation.handled;
    }

    /**
     * Goes through the same queue as edits, so Unity receives the quiesced barrier only after
     * every event queued earlier. There is no frozen check because the caller freezes just before
     * this.
     */
    private void performNativeQuiesce(int disposition, int requestId) {
        ReplicaOperation operation =
            new ReplicaOperation(OPERATION_QUIESCE, disposition, requestId, null);
        if (hasOutstandingNativeOperation()) {
            operation.captureMappingBase(this, nativeField);
            operation.captureCompositionBase(nativeField);
        }
        nativeOperations.addLast(operation);
        activeNativeOperation = operation;
        try {
            operation.apply(this, nativeField.inputConnection, false);
        } finally {
            activeNativeOperation = null;
        }
        drainNativeEvents();
    }

    /**
     * Errors are thrown from here. RuntimeExceptions are returned unchanged for the caller to
     * throw, and checked throwables are wrapped.
     */
    private static RuntimeException propagate(Throwable cause) {
        if (cause instanceof RuntimeException) return (RuntimeException)cause;
        if (cause instanceof Error) throw (Error)cause;
        return new IllegalStateException("Android input transaction failed.",
            cause);
    }

    /**
     * A hidden keyboard always publishes height 0. The state is updated before the docked field
     * animates and before the events go out. Phase 0 is followed by a phase 2 event at the same
     * height, and phase 3 by a phase 4 event at height 0.
     */
    private void publishKeyboardStep(boolean visible, int requestedHeight) {
        int height = visible ? requestedHeight : 0;
        if (visible == keyboardVisible && height == keyboardHeight) {
            return;
        }

        boolean previous = keyboardVisible;
        keyboardVisible = visible;
        keyboardHeight = height;
        animateDockedField(height);

        int phase = resolveKeyboardPhase(previous, visible);
        int viewWidth = UnityCoords.viewWidth(activity);
        sendKeyboardEvent(phase, 0, 0, viewWidth, height,
            0f, 3, 0f, false);
        if (phase == 0) {
            sendKeyboardEvent(2, 0, 0, viewWidth,
                height, 0f, 3, 0f, false);
        } else if (phase == 3) {
            sendKeyboardEvent(4, 0, 0, viewWidth, 0,
                0f, 3, 0f, false);
        }
    }

    /// Freezes input production for the exact active session and reports
    /// a quiesced baseline to Unity.
    public static void quiesceInput(final int sessionId,
        final int disposition, final int requestId) {
        if (sessionId <= 0) {
            Assertions.illegalArgument("sessionId must be positive.");
            return;
        }
        // Only dispositions 0, 1 and 2 are handled by the quiesce paths.
        if (disposition < 0 || disposition > 2) {
            Assertions.illegalArgument("Unknown composition disposition.");
            return;
        }
        if (requestId <= 0) {
            Assertions.illegalArgument("requestId must be positive.");
            return;
        }

        final UniTextNativeInput self = requireCurrent();
        self.runInputTransaction(sessionId, true, new Runnable() {
            @Override
            public void run() {
                self.quiesceInputInternal(sessionId, disposition, requestId);
            }
        });
    }

    private void quiesceInputInternal(int sessionId, int disposition, int requestId) {
        if (activeSessionId() != sessionId) {
            Assertions.illegalState("Quiesce requires the exact active input session.");
            return;
        }
        // A repeat with the same requestId does nothing. A different requestId while frozen is
        // reported as a conflict and changes no state.
        if (inputProducerFrozen) {
            if (quiesceRequestId != requestId) {
                Assertions.illegalState("An input quiesce request is already active.");
            }
            return;
        }

        inputProducerFrozen = true;
        quiesceRequestId = requestId;
        quiesceBarrierDispatched = false;

        if (isNativeField) {
            captureFrozenNativeState();
            performNativeQuiesce(disposition, requestId);
            return;
        }

        // Disposition 1 commits the composition through the connection, 2 drops the composing
        // spans and reports the composition ended, and 0 leaves the composition untouched.
        boolean composing =
            BaseInputConnection.getComposingSpanStart(sharedEditable) >= 0;
        if (composing && disposition == 1) {
            if (transparentInputConnection == null) {
                Assertions.illegalState(
                    "A composing transparent session has no InputConnection.");
                return;
            }
            transparentInputConnection.finishComposingForQuiesce();
        }
        else if (composing && disposition == 2) {
            BaseInputConnection.removeComposingSpans(sharedEditable);
            emitTransparentMessage(sessionId, transparentEpoch,
                "OnCompositionEnded", "");
        }

        // The transparent path sends its quiesced baseline directly, with authority revision 1,
        // because it has no operation queue.
        emitQuiesced(sessionId, transparentEpoch, advanceTransparentRevision(),
            1, requestId);
        quiesceBarrierDispatched = true;
    }

    /**
     * Left empty when there is no container or the insets are not yet available. On R and later
     * the result covers system bars together with the display cutout. Earlier versions use stable
     * insets, widened per side by the cutout's safe inset on P and later.
     */
    private void readSafeInsets(Rect output) {
        output.setEmpty();
        View container = rootContainer;
        if (container == null) return;

        WindowInsets root = container.getRootWindowInsets();
        if (root == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets cutoutAndSystem = root.getInsets(
                WindowInsets.Type.systemBars() |
                WindowInsets.Type.displayCutout());
            output.set(cutoutAndSystem.left, cutoutAndSystem.top,
                cutoutAndSystem.right, cutoutAndSystem.bottom);
            return;
        }

        output.set(root.getStableInsetLeft(), root.getStableInsetTop(),
            root.getStableInsetRight(), root.getStableInsetBottom());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            root.getDisplayCutout() != null) {
            output.left = Math.max(output.left,
                root.getDisplayCutout().getSafeInsetLeft());
            output.top = Math.max(output.top,
                root.getDisplayCutout().getSafeInsetTop());
            output.right = Math.max(output.right,
                root.getDisplayCutout().getSafeInsetRight());
            output.bottom = Math.max(output.bottom,
                root.getDisplayCutout().getSafeInsetBottom());
        }
    }

    public interface NativeFieldPresenter {
        View create(Activity activity, EditText field,
            NativeFieldContext context, NativeFieldPresentation presentation);

        void update(View fieldRoot, EditText field, NativeFieldContext context,
        NativeFieldPresentation presentation);

        void layout(View fieldRoot, EditText field, int safeLeft, int safeTop,
            int safeRight, int safeBottom, int keyboardHeight);

        void destroy(View fieldRoot, EditText field);
    }

}
