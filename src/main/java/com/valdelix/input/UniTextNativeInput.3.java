package com.valdelix.input;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import diagnostics.Assertions;

public final class UniTextNativeInput {

    private static final String PRESENTER_SYSTEM = "system";
    private static final int KIND_BATCH_EDIT = 1;
    private static final int KIND_DRY_EDIT = 7;
    private static final int KIND_ACCEPT_SELECTION = 8;
    private static final int PHASE_UPDATE = 0;

    private static UniTextNativeInput instance;
    private static final Map<String, NativeFieldPresenter> NATIVE_FIELD_PRESENTERS =
            new ConcurrentHashMap<>();
    private static final NativeFieldPresenter SYSTEM_PRESENTER = new SystemNativeFieldPresenter();
    private ReplicaOperation activeNativeOperation;
    private View activeView;
    private volatile Activity activity;
    private boolean activityRebindFrozen;
    private volatile boolean activityRebindPending;
    private int authorityRevision;
    private int deferredActivitySessionId;
    private ValueAnimator dockedFieldAnimator;
    private int dockedFieldBottom;
    private String frozenNativeText;
    private boolean imeAnimationActive;
    private NativeFieldEvent inFlightNativeEvent;
    private boolean inputProducerFrozen;
    private Object insetsAnimationCallback;
    private boolean isNativeField;
    private volatile int keyboardHeight;
    private PopupWindow keyboardProbe;
    private View keyboardProbeView;
    private boolean keyboardVisibleBeforeRebind;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ReplicaEditText nativeField;
    private NativeFieldContext nativeFieldContext;
    private NativeFieldPresentation nativeFieldPresentation;
    private NativeFieldPresenter nativeFieldPresenter;
    private View nativeFieldRoot;
    private String nativeMappingText;
    private int nativeProducerEpoch;
    private int nativeRevision;
    private int nativeSessionId;
    private boolean preAnimationImeVisible;
    private boolean producerFrozenBeforeRebind;
    private Activity rebindSourceActivity;
    private Application registeredApplication;
    private boolean replayingNativeOperations;
    private FrameLayout rootContainer;
    private boolean softInputModeOverridden;
    private boolean suppressNativeEvents;
    private int transparentEpoch;
    private UniTextInputConnection transparentInputConnection;
    private int transparentSessionId;
    private boolean transparentShowKeyboard;
    private final ArrayDeque<DeferredActivityAction> deferredActivityActions = new ArrayDeque<>();
    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();
    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();

    public interface NativeFieldPresenter {

        View create(
                Activity activity,
                EditText field,
                NativeFieldContext context,
                NativeFieldPresentation presentation);

        void update(
                View root,
                EditText field,
                NativeFieldContext context,
                NativeFieldPresentation presentation);

        void layout(
                View root,
                EditText field,
                int left,
                int top,
                int right,
                int bottom,
                int dockedBottom);

        void destroy(View root, EditText field);
    }

    public static final class NativeFieldPresentation {

        private final String presenterId;
        private final String placeholder;
        private final String identifier;
        private final String presenterData;

        private NativeFieldPresentation(
                String presenterId,
                String placeholder,
                String identifier,
                String presenterData) {
            this.presenterId = requireManagedPresenterId(presenterId);
            // Null strings become empty, so getters never return null.
            this.placeholder = placeholder != null ? placeholder : "";
            this.identifier = identifier != null ? identifier : "";
            this.presenterData = presenterData != null ? presenterData : "";
        }

        public String getPresenterId() { return presenterId; }
        public String getPlaceholder() { return placeholder; }
        public String getIdentifier() { return identifier; }
        public String getPresenterData() { return presenterData; }
    }

    public static final class DeferredActivityAction {
        private final int sessionId;
        private final Runnable action;
        private final Runnable cancellation;

        private DeferredActivityAction(
                int sessionId,
                Runnable action,
                Runnable cancellation) {
            this.sessionId = sessionId;
            this.action = action;
            this.cancellation = cancellation;
        }

        /**
         * A null cancellation means nothing needs to be undone when the action is dropped.
         */
        private void cancel() {
            if (cancellation != null) {
                cancellation.run();
            }
        }
    }

    private void rebindActivity(Activity activity) {
        // Runs only while a rebind is pending and only for the activity this instance already
        // points at, so a stale callback for another activity is ignored.
        if (!activityRebindPending || activity != this.activity) return;
        // Session and producer epoch are read before the rebind starts, so the failure handler
        // gets the pre-rebind values even if the rebind changed them.
        int sessionId = activeSessionId();
        int producerEpoch = isNativeField ? nativeProducerEpoch : transparentEpoch;
        try {
            rebindActivityInternal(activity);
        } catch (Throwable throwable) {
            terminateFailedActivityRebind(activity, sessionId, producerEpoch, throwable);
        }
    }

    private void rebindActivityInternal(Activity activity) {
        freezeForActivityRebind();
        Activity oldActivity = rebindSourceActivity;
        View oldView = activeView;
        ReplicaEditText oldField = nativeField;
        View oldRoot = nativeFieldRoot;
        NativeFieldPresenter oldPresenter = nativeFieldPresenter;
        ViewGroup oldContainer = rootContainer;
        boolean hadField = oldView != null;
        boolean nativeField = hadField && isNativeField;
        int inputType = !nativeField && oldView instanceof KeyReceiverView
                ? ((KeyReceiverView) oldView).inputType : 0;
        int imeOptions = !nativeField && oldView instanceof KeyReceiverView
                ? ((KeyReceiverView) oldView).imeOptions : 0;
        boolean showKeyboard = transparentShowKeyboard;
        // The native field's text, selection and composition are captured here, before the old
        // field is destroyed below.
        ReplicaState nativeState = nativeField && oldField != null
                ? new ReplicaState(oldField) : null;

        // Points back at the destroyed source activity so the listener, animation and soft-input
        // teardown run against the window the field was built in. The new activity is assigned
        // only after teardown.
        if (oldActivity != null) this.activity = oldActivity;
        stopKeyboardListener();
        cancelDockedFieldAnimation();
        restoreSoftInputAdjust();
        if (nativeField) {
            if (oldContainer != null && oldRoot != null && oldRoot.getParent() == oldContainer) {
                oldContainer.removeView(oldRoot);
            }
            destroyPresentedField(oldPresenter, oldRoot, oldField);
            detachFromParent(oldField);
        } else if (hadField && oldContainer != null && oldView.getParent() == oldContainer) {
            oldContainer.removeView(oldView);
        }
        // The old container is detached even when it still has children, so nothing from the
        // destroyed window stays attached.
        detachFromParent(oldContainer);

        // Every view reference is cleared before rebuilding, so ensureRootContainer and the
        // keyboard listener create fresh objects for the new activity.
        this.activity = activity;
        rootContainer = null;
        activeView = null;
        this.nativeField = null;
        nativeFieldRoot = null;
        transparentInputConnection = null;
        layoutListener = null;
        keyboardProbe = null;
        keyboardProbeView = null;
        insetsAnimationCallback = null;
        preAnimationImeVisible = false;
        imeAnimationActive = false;
        dockedFieldAnimator = null;
        dockedFieldBottom = 0;
        softInputModeOverridden = false;
        UnityCoords.reset();

        if (nativeField) {
            rebindNativeField(nativeState);
        } else if (hadField) {
            rebindTransparentField(inputType, imeOptions, showKeyboard);
        }

        View rebuiltView = activeView;
        // Read before the rebind flags below are reset to false.
        boolean shouldShowKeyboard = keyboardVisibleBeforeRebind;
        inputProducerFrozen = producerFrozenBeforeRebind;
        if (!producerFrozenBeforeRebind) frozenNativeText = null;
        activityRebindPending = false;
        activityRebindFrozen = false;
        producerFrozenBeforeRebind = false;
        keyboardVisibleBeforeRebind = false;
        rebindSourceActivity = null;
        clearRebindAttachListener();
        // Deferred actions run in FIFO order, and only after the pending and frozen flags are
        // cleared, so they see a completed rebind.
        while (!deferredActivityActions.isEmpty()) {
            deferredActivityActions.removeFirst().action.run();
        }
        deferredActivitySessionId = 0;
        // Only a native field is reshown here, because rebindTransparentField shows the keyboard
        // itself. The check on activeView also skips it if a deferred action replaced or removed
        // the rebuilt view.
        if (shouldShowKeyboard && rebuiltView != null
                && activeView == rebuiltView && !inputProducerFrozen
                && isNativeField) {
            showSoftInput(rebuiltView);
        }
    }

    private void rebindNativeField(ReplicaState state) {
        NativeFieldContext context = nativeFieldContext;
        NativeFieldPresenter presenter = nativeFieldPresenter;
        NativeFieldPresentation presentation = nativeFieldPresentation;
        if (presenter == null || context == null || presentation == null) {
            Assertions.illegalState("An active native field has incomplete presentation state.");
            return;
        }
        if (state == null) {
            Assertions.illegalState("An active native field has no replica state.");
            return;
        }

        overrideSoftInputAdjust();
        ReplicaEditText field = new ReplicaEditText(replicaContext(), this);
        // Callbacks stay suppressed while saved state is written back, so restoring text and
        // selection is not reported as user edits.
        field.suppressCallbacks = true;
        field.setText(state.text);
        // Saved offsets are clamped to the restored text, e.g. selection 8 on a 5-character text
        // becomes 5.
        field.setSelection(
                clamp(state.selectionStart, 0, state.text.length()),
                clamp(state.selectionEnd, 0, state.text.length()));
        // Snapshot of the field after text and selection are restored, used as the presented state
        // for configureSemantics.
        ReplicaState presented = new ReplicaState(field);
        field.configureSemantics(
                context.inputType, context.imeOptions, context.wraps,
                context.acceptsNewlines, context.returnKey, context.readOnly,
                context.copyAllowed,
                context.passwordMode, context.autofillHint, presented,
                presented.typeface);
        View root = createPresentedField(presenter, context, presentation, field);
        // The presenter must return a detached root, because it is added to rootContainer next.
        if (root.getParent() != null) {
            Assertions.illegalState("A native field presenter returned an attached root view.");
            return;
        }

        nativeField = field;
        nativeFieldRoot = root;
        activeView = field;
        ensureRootContainer();
        rootContainer.addView(root);
        anchorDockedField(keyboardHeight);
        // A read-only field with an active composition is made writable for now so the composing
        // state can be restored. Read-only is applied again after the restore.
        if (context.readOnly && state.compositionActive) {
            field.setReadOnly(false);
        }
        // Creates the field's input connection before composing spans are restored. For read-only
        // fields it is dropped again below.
        field.onCreateInputConnection(new EditorInfo());

        // The previous suppression value is saved and restored rather than reset to false, so an
        // outer suppression survives this call.
        boolean savedSuppression = suppressNativeEvents;
        suppressNativeEvents = true;
        try {
            state.restoreComposingSpans(field.getText());
            field.suppressCallbacks = true;
            field.compositionActive = state.compositionActive;
            field.compositionStart = state.compositionStart;
            field.compositionLength = state.compositionLength;
            field.compositionText = state.compositionText;
            // Selection is applied again after the composing spans and composition fields are
            // restored.
            field.setSelection(
                    clamp(state.selectionStart, 0, field.length()),
                    clamp(state.selectionEnd, 0, field.length()));
        } finally {
            suppressNativeEvents = savedSuppression;
        }
        field.setReadOnly(context.readOnly);
        if (context.readOnly) field.inputConnection = null;
        field.suppressCallbacks = false;
        // Baseline text that later reconciles compare against.
        nativeMappingText = state.text;
        field.requestFocus();
        startKeyboardListener();
    }

    private void rebindTransparentField(
            int inputType,
            int imeOptions,
            boolean showKeyboard) {
        overrideSoftInputAdjust();
        KeyReceiverView view = new KeyReceiverView(
                activity, this, transparentSessionId, transparentEpoch, inputType, imeOptions,
                sharedEditable);
        ensureRootContainer();
        // A 1x1 view anchored at bottom-start only receives keys and IME input.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(1, 1);
        layout.gravity = Gravity.START | Gravity.BOTTOM;
        rootContainer.addView(view, layout);
        activeView = view;
        transparentShowKeyboard = showKeyboard;
        // The pending rect is applied once now and once more after the view's first layout pass.
        applyPendingRectIfPossible();
        view.post(new Runnable() {
            @Override public void run() { applyPendingRectIfPossible(); }
        });
        view.onCreateInputConnection(new EditorInfo());
        view.requestFocus();
        startKeyboardListener();
        if (showKeyboard) showSoftInput(view);
    }

    public static void reconcileNativeField(
            final int sessionId,
            final int sourceNativeRevision,
            final int nextAuthorityRevision,
            final String text,
            final int selectionStart,
            final int selectionEnd) {
        final UniTextNativeInput input = requireCurrent();
        input.runInputTransaction(sessionId, true, new Runnable() {
            @Override public void run() {
                input.reconcileNativeFieldInternal(
                        sessionId,
                        sourceNativeRevision,
                        nextAuthorityRevision,
                        text,
                        selectionStart,
                        selectionEnd);
            }
        });
    }

    private void reconcileNativeFieldInternal(
            int sessionId,
            int sourceNativeRevision,
            int currentAuthorityRevision,
            String nativeMappingText,
            int selectionStart,
            int selectionEnd) {
        // -1 marks an authoritative reconcile that acknowledges no event. Other values must be
        // revisions of native events.
        if (sourceNativeRevision < -1) {
            Assertions.illegalArgument("sourceNativeRevision must be -1 or a native revision.");
            return;
        }
        if (!isNativeField || nativeSessionId != sessionId || nativeField == null) return;
        // Stale authority revisions are dropped. An equal revision is still applied.
        if (currentAuthorityRevision < authorityRevision) return;

        ReplicaOperation acknowledged = null;
        NativeFieldEvent acknowledgedEvent = null;
        if (sourceNativeRevision >= 0) {
            if (inFlightNativeEvent == null) {
                // A revision no newer than nativeRevision with nothing in flight is a late
                // duplicate and is ignored. A newer one has no event it could acknowledge.
                if (sourceNativeRevision <= nativeRevision) return;
                Assertions.illegalState("A native field acknowledgement has no pending event.");
                return;
            }
            if (sourceNativeRevision != inFlightNativeEvent.revision) {
                // Acknowledgements for older events are ignored, and one for a newer event means
                // they arrived out of order.
                if (sourceNativeRevision < inFlightNativeEvent.revision) return;
                Assertions.illegalState("Native field acknowledgements must be ordered.");
                return;
            }
            acknowledged = nativeOperations.peekFirst();
            if (acknowledged == null) {
                Assertions.illegalState("A native field acknowledgement has no operation.");
                return;
            }
            acknowledgedEvent = inFlightNativeEvent;
            inFlightNativeEvent = null;
        } else if (inFlightNativeEvent != null) {
            acknowledged = nativeOperations.peekFirst();
            if (acknowledged == null) {
                Assertions.illegalState("An authoritative reconcile has no operation.");
                return;
            }
            acknowledgedEvent = inFlightNativeEvent;
            inFlightNativeEvent = null;
        }
        authorityRevision = currentAuthorityRevision;
        // True when operations were recorded after the acknowledged one and may need replay on top
        // of the reconciled text.
        boolean hasFastTail = acknowledged != null && nativeOperations.size() > 1;

        nativeField.suppressCallbacks = true;
        boolean compositionCancelled = false;
        try {
            if (nativeMappingText != null) {
                Editable editable = nativeField.getText();
                int compositionStartJava = BaseInputConnection.getComposingSpanStart(editable);
                // Any composing span counts as a cancelled composition, because the spans are
                // removed next.
                compositionCancelled = compositionStartJava >= 0;
                BaseInputConnection.removeComposingSpans(editable);
                nativeField.clearCompositionState();
                // setText runs only when the content differs, so an identical reconcile keeps the
                // field's current text.
                if (!contentEquals(editable, nativeMappingText)) {
                    nativeField.setText(nativeMappingText);
                    compositionCancelled = true;
                }
                // The parameter shadows the field. This stores the accepted mapping text as the
                // new baseline.
                this.nativeMappingText = nativeMappingText;
            }
            boolean compositionAcknowledged =
                    acknowledgedEvent != null
                    && acknowledgedEvent.kind == KIND_BATCH_EDIT
                    && acknowledgedEvent.phase == PHASE_UPDATE;
            if (nativeMappingText == null && (hasFastTail || compositionAcknowledged)) {
                // Without mapped text, a pending tail or an acknowledged composition update
                // keeps the current selection.
            } else {
                int nativeLength = nativeField.length();
                nativeField.setSelection(
                        clamp(selectionStart, 0, nativeLength),
                        clamp(selectionEnd, 0, nativeLength));
            }
        } finally {
            nativeField.suppressCallbacks = false;
        }

        // The tail is replayed only when text was reconciled, since replacing the text discarded
        // the tail's local effects.
        if (nativeMappingText != null && acknowledged != null && hasFastTail) {
            replayNativeOperationsAfter(acknowledged);
        }

        // The head operation is removed only once all of its events are consumed. Anything else at
        // the head means the deque order was broken.
        if (acknowledged != null && acknowledged.events.isEmpty()) {
            if (nativeOperations.peekFirst() != acknowledged) {
                Assertions.illegalState("Native field operation ordering was corrupted.");
                return;
            }
            nativeOperations.removeFirst();
        }
        if (inputProducerFrozen) captureFrozenNativeState();
        // Restarts the IME input after a composition was cancelled or the text was replaced.
        if (compositionCancelled) restartNativeFieldInput();
        drainNativeEvents();
    }

    /**
     * Records an applied edit as an outstanding native operation and sends it.
     */
    private void recordAppliedRawEdit(
            int mappedStart,
            int mappedEnd,
            String replacement,
            int caret,
            int caretSelectionStart,
            String baseNativeText,
            int baseNativeSelectionStart,
            int baseNativeSelectionEnd) {
        // While the producer is frozen, the edit is undone back to the frozen state and not
        // recorded.
        if (inputProducerFrozen) {
            restoreFrozenNativeState();
            return;
        }
        ReplicaOperation operation =
                new ReplicaOperation(KIND_DRY_EDIT, mappedStart, mappedEnd, replacement);
        operation.baseText = baseNativeText;
        operation.baseSelectionStart = baseNativeSelectionStart;
        operation.baseSelectionEnd = baseNativeSelectionEnd;
        nativeOperations.addLast(operation);
        // activeNativeOperation is set during the send so that events raised by it belong to this
        // operation. finally clears it even if the send throws.
        activeNativeOperation = operation;
        try {
            sendNativeEdit(mappedStart, mappedEnd, replacement, caret, caretSelectionStart);
        } finally {
            activeNativeOperation = null;
        }
        drainNativeEvents();
    }

    private void recordAppliedSelection(
            int baseNativeSelectionStart,
            int baseNativeSelectionEnd,
            int selectionStart,
            int selectionEnd) {
        if (inputProducerFrozen) {
            restoreFrozenNativeSelection();
            return;
        }
        ReplicaOperation operation =
                new ReplicaOperation(
                        KIND_ACCEPT_SELECTION, selectionStart, selectionEnd, null);
        // Base text is captured only when earlier operations are still unacknowledged.
        if (hasOutstandingNativeOperation()) {
            operation.baseText = captureNativeMappingText(nativeField.getText());
        }
        operation.baseSelectionStart = baseNativeSelectionStart;
        operation.baseSelectionEnd = baseNativeSelectionEnd;
        nativeOperations.addLast(operation);
        activeNativeOperation = operation;
        try {
            sendNativeSelection(selectionStart, selectionEnd);
        } finally {
            activeNativeOperation = null;
        }
        drainNativeEvents();
    }

    /**
     * Synchronized and keyed on the Application, so callbacks are registered at most once per
     * Application.
     */
    private synchronized void registerActivityLifecycle() {
        Activity current = UnityPlayer.currentActivity;
        if (current == null) return;
        Application application = current.getApplication();
        if (application == registeredApplication) return;

        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override public void onActivityStarted(Activity activity) {
                    }

                    @Override public void onActivityResumed(Activity activity) {
                        // Adopts only the activity Unity currently reports, and only if it differs
                        // from the bound one.
                        UniTextNativeInput input = instance;
                        if (input != null
                                && UnityPlayer.currentActivity == activity
                                && input.activity != activity) {
                            input.adoptActivity(activity);
                        }
                    }

                    @Override public void onActivityPaused(Activity activity) {
                    }

                    @Override public void onActivityStopped(Activity activity) {
                    }

                    @Override public void onActivitySaveInstanceState(
                            Activity activity, Bundle outState) {
                    }

                    @Override public void onActivityDestroyed(Activity activity) {
                        UniTextNativeInput input = instance;
                        if (input != null
                                && input.activity == activity
                                && !input.activityRebindPending) {
                            input.rebindSourceActivity = activity;
                            input.activityRebindPending = true;
                            input.freezeForActivityRebind();
                        }
                    }
                });
    }

    public static void registerNativeFieldPresenter(
            String presenterId,
            NativeFieldPresenter presenter) {
        // Registration is allowed only on the main thread, where the active field and its
        // presenter are read.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Assertions.illegalState("Native field presenter registration requires the Android main thread.");
            return;
        }
        String id = normalizeRegisteredPresenterId(presenterId);
        // The "system" id is reserved for the built-in presenter.
        if (PRESENTER_SYSTEM.equals(id)) {
            Assertions.illegalArgument("The system native field presenter cannot be replaced.");
            return;
        }
        UniTextNativeInput current = instance;
        // The presenter of the live native field cannot be swapped or removed while the field uses
        // it.
        if (current != null && current.isNativeField
                && current.nativeFieldPresentation != null
                && id.equals(current.nativeFieldPresentation.presenterId)) {
            Assertions.illegalState("An active native field presenter cannot be replaced.");
            return;
        }
        // A null presenter unregisters the id.
        if (presenter == null) {
            NATIVE_FIELD_PRESENTERS.remove(id);
        } else {
            NATIVE_FIELD_PRESENTERS.put(id, presenter);
        }
    }

    /**
     * Relayouts the system presenter's field at the docked bottom after a content change.
     */
    private void relayoutSystemPresenterForContent() {
        if (nativeFieldPresenter != SYSTEM_PRESENTER
                || nativeFieldRoot == null
                || nativeField == null
                || rootContainer == null) {
            return;
        }
        layoutPresentedField(
                nativeFieldPresenter,
                nativeFieldRoot,
                nativeField,
                dockedFieldBottom);
    }

    private void releaseEmptyRootContainer() {
        // The container is released only when it has no children left.
        if (rootContainer == null || rootContainer.getChildCount() != 0) return;
        detachFromParent(rootContainer);
        rootContainer = null;
    }

    private boolean removeDeferredActivityActions(int sessionId) {
        if (deferredActivityActions.isEmpty()) return false;
        // Actions for the session are cancelled. All others keep their original order.
        ArrayDeque<DeferredActivityAction> remaining = new ArrayDeque<>();
        boolean removed = false;
        while (!deferredActivityActions.isEmpty()) {
            DeferredActivityAction action = deferredActivityActions.removeFirst();
            if (action.sessionId == sessionId) {
                action.cancel();
                removed = true;
            } else {
                remaining.addLast(action);
            }
        }
        deferredActivityActions.addAll(remaining);
        // Falls back to the active session, then takes the last nonzero session id among the
        // remaining actions.
        deferredActivitySessionId = activeSessionId();
        for (DeferredActivityAction action : deferredActivityActions) {
            if (action.sessionId != 0) deferredActivitySessionId = action.sessionId;
        }
        return removed;
    }

    private void replayNativeOperationsAfter(ReplicaOperation acknowledged) {
        ArrayList<ReplicaOperation> tail = new ArrayList<>();
        boolean after = false;
        for (ReplicaOperation operation : nativeOperations) {
            if (operation == acknowledged) {
                after = true;
                continue;
            }
            if (!after) continue;
            // Events from earlier sends are cleared, because the replay below sends each operation
            // again.
            operation.events.clear();
            tail.add(operation);
        }
        if (tail.isEmpty()) return;

        ReplicaInputConnection connection = nativeField.inputConnection;
        replayingNativeOperations = true;
        try {
            for (ReplicaOperation operation : tail) {
                // Replay cannot nest inside another operation, since activeNativeOperation holds
                // only one operation.
                if (activeNativeOperation != null) {
                    throw new IllegalStateException("Native field replay cannot nest operations.");
                }
                activeNativeOperation = operation;
                try {
                    operation.apply(this, connection, true);
                } finally {
                    activeNativeOperation = null;
                }
            }
        } finally {
            replayingNativeOperations = false;
        }
    }

    private Context replicaContext() {
        Activity activity = this.activity;
        // Returns null without an activity, and the caller's field construction then gets a null
        // context.
        if (activity == null) {
            Assertions.illegalState("A replica context requires an attached Activity.");
            return null;
        }
        return new ContextThemeWrapper(
                activity,
                Build.VERSION.SDK_INT >= 29
                        ? android.R.style.Theme_DeviceDefault_DayNight
                        : android.R.style.Theme_DeviceDefault_Light);
    }
}
