package com.valdelix.input;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import com.google.android.gms.internal.ads.wq0;

import java.util.ArrayDeque;
import java.util.List;

import checks.Assertions;

/**
 * Owns the single active input view, which is either a presented native field or a transparent key
 * receiver, along with the IME listeners, the revision counters and the deferred state used while
 * the Activity is rebound.
 */
public final class UniTextNativeInput {
    /** Counters bumped as IME animations start or end, and as a show completes or is cut short. */
    private volatile int imeAnimationStamp;
    private volatile int imeShowCompletedStamp;
    private volatile int imeShowCancelledStamp;

    /**
     * Callbacks that build, refresh, place and tear down the visible view around a native
     * EditText. Any exception from create or layout during a show is unwound by the caller.
     */
    public interface NativeFieldPresenter
    {
        View create(Activity activity, EditText document, NativeFieldContext context,
            NativeFieldPresentation presentation);

        void update(View root, EditText document, NativeFieldContext context,
            NativeFieldPresentation presentation);

        void layout(View root, EditText document, int left, int top, int right, int bottom,
            int keyboardHeight);

        void destroy(View root, EditText document);
    }

    /**
     * Immutable presentation settings. Every string except presenterId becomes "" when null, so
     * the getters never return null for those three.
     */
    public static final class NativeFieldPresentation
    {
        private final String presenterId;
        private final String placeholder;
        private final String identifier;
        private final String presenterData;

        private NativeFieldPresentation(String presenterId, String placeholder, String identifier,
            String presenterData)
        {
            this.presenterId = requireManagedPresenterId(presenterId);
            this.placeholder = placeholder != null ? placeholder : "";
            this.identifier = identifier != null ? identifier : "";
            this.presenterData = presenterData != null ? presenterData : "";
        }

        public String getPresenterId()
        {
            return presenterId;
        }

        public String getPlaceholder()
        {
            return placeholder;
        }

        public String getIdentifier()
        {
            return identifier;
        }

        public String getPresenterData()
        {
            return presenterData;
        }
    }

    private boolean transparentShowKeyboard;

    private boolean preAnimationImeVisible;

    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();
    private boolean quiesceBarrierDispatched;
    private volatile Activity activity;
    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();
    private int contextWindowStart;
    private int contextVersion;
    private FrameLayout rootContainer;
    private View activeView;
    private View nativeFieldRoot;
    private ReplicaEditText nativeField;
    private NativeFieldPresenter nativeFieldPresenter;
    private NativeFieldContext nativeFieldContext;
    private NativeFieldPresentation nativeFieldPresentation;
    private View keyboardProbeView;
    private PopupWindow keyboardProbe;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Object insetsAnimationCallback;
    private View insetsAnimationHost;

    private boolean imeAnimationActive;
    private volatile boolean keyboardVisible;
    private volatile int keyboardHeight;
    private int dockedFieldBottom;
    private boolean isNativeField;
    private int transparentSessionId;
    private int transparentEpoch;
    private boolean contextRestartPending;
    private int transparentRevision;
    private int transparentEditRevision;
    private UniTextInputConnection transparentInputConnection;
    private int nativeSessionId;
    private int nativeProducerEpoch;
    private int nativeRevision;
    private int authorityRevision;
    private NativeFieldEvent inFlightNativeEvent;
    private boolean suppressNativeEvents;
    private boolean replayingNativeOperations;
    private boolean inputProducerFrozen;
    private int quiesceRequestId;

    private ReplicaOperation activeNativeOperation;
    private String nativeMappingText;
    private String frozenNativeText;
    private final ArrayDeque<DeferredActivityAction> deferredActivityActions =
            new ArrayDeque<>();
    private int deferredActivitySessionId;
    private Activity rebindSourceActivity;
    private volatile boolean activityRebindPending;
    private boolean activityRebindFrozen;
    private boolean producerFrozenBeforeRebind;
    private boolean keyboardVisibleBeforeRebind;

    private void showNativeFieldInternal(
            int sessionId,
            int producerEpoch,
            int initialAuthorityRevision,
            int inputType,
            int imeAction,
            int returnKey,
            boolean wraps,
            boolean multiline,
            boolean readOnly,
            boolean copyAllowed,
            boolean passwordMode,
            int autofillHint,
            String text,
            int selectionStart,
            int selectionEnd,
            NativeFieldPresenter presenter,
            NativeFieldPresentation presentation) {
        if (sessionId <= 0) {
            Assertions.invalidArgument("sessionId must be positive.");
            return;
        }
        if (producerEpoch <= 0) {
            Assertions.invalidArgument("producerEpoch must be positive.");
            return;
        }
        if (initialAuthorityRevision <= 0) {
            Assertions.invalidArgument("initialAuthorityRevision must be positive.");
            return;
        }
        View previousRoot = activeView;
        // A replacement only continues the current edit when it is for the same native session and
        // that session was frozen with its quiesce barrier dispatched. In that case nativeRevision
        // carries over instead of restarting at 0.
        boolean continuesNativeEdit =
                previousRoot != null
                        && isNativeField
                        && nativeSessionId == sessionId
                        && inputProducerFrozen
                        && quiesceBarrierDispatched;
        if (previousRoot != null) {
            // Any view that is already active is passed through requireQuiescedRelease before
            // anything new is built.
            requireQuiescedRelease();
        }
        // Authority may stay equal or grow across a continued edit. With current authority 7, a
        // replacement at 6 is rejected and one at 7 is accepted.
        if (continuesNativeEdit
                && initialAuthorityRevision < authorityRevision) {
            Assertions.invalidState("A replacement native field cannot move authority backwards.");
            return;
        }
        int replacementRevision = continuesNativeEdit ? nativeRevision : 0;
        NativeFieldContext context =
                new NativeFieldContext(
                    this,
                    sessionId,
                    inputType,
                    imeAction,
                    autofillHint,
                    wraps,
                    multiline,
                    returnKey,
                    readOnly,
                    copyAllowed,
                    passwordMode);
        ReplicaEditText field = new ReplicaEditText(replicaContext(), this);
        // Callbacks stay suppressed while text and selection are seeded, so setup does not produce
        // native events. They are re-enabled only after all session state is committed.
        field.suppressCallbacks = true;
        String initialText = text != null ? text : "";
        // Reversed selections (start > end) are allowed. For empty text the only accepted
        // selection is 0,0. Rejection happens before anything is attached.
        if (selectionStart < 0
                || selectionEnd < 0
                || selectionStart > initialText.length()
                || selectionEnd > initialText.length()) {
            Assertions.invalidArgument("The initial native field selection is outside its text.");
            return;
        }
        field.setText(initialText);
        field.setSelection(selectionStart, selectionEnd);
        ReplicaState contract = new ReplicaState(field);
        field.configureSemantics(
                inputType,
                imeAction,
                wraps,
                multiline,
                returnKey,
                readOnly,
                copyAllowed,
                passwordMode,
                autofillHint,
                contract,
                contract.typeface);
        View root = createPresentedField(presenter, context, presentation, field);
        // The height is read once so that layout and dockedFieldBottom agree, even if an IME
        // callback changes keyboardHeight in between.
        int currentKeyboardHeight = keyboardHeight;
        ensureRootContainer();
        // A failure here detaches and destroys only the new views and then rethrows. hideInternal
        // has not run yet, so the previous view and all session fields stay as they were.
        try
        {
            rootContainer.addView(root);
            layoutPresentedField(presenter, root, field, currentKeyboardHeight);
            if (!field.requestFocus())
                throw new IllegalStateException("The native field could not receive focus.");
        }
        catch (Throwable failure)
        {
            detachFromParent(root);
            destroyPresentedField(presenter, root, field);
            detachFromParent(field);
            releaseEmptyRootContainer();
            throw propagate(failure);
        }
        // The old view is hidden only after the new field is attached and focused.
        hideInternal();
        isNativeField = true;
        nativeSessionId = sessionId;
        nativeProducerEpoch = producerEpoch;
        nativeRevision = replacementRevision;
        authorityRevision = initialAuthorityRevision;
        inFlightNativeEvent = null;
        activeNativeOperation = null;
        replayingNativeOperations = false;
        suppressNativeEvents = false;
        inputProducerFrozen = false;
        quiesceRequestId = 0;
        quiesceBarrierDispatched = false;
        frozenNativeText = null;
        // The initial text is the baseline for native edit mapping. Queued operations from an
        // earlier field are dropped.
        nativeMappingText = initialText;
        nativeOperations.clear();
        overrideSoftInputAdjust();
        nativeField = field;
        activeView = field;
        nativeFieldPresenter = presenter;
        nativeFieldContext = context;
        nativeFieldPresentation = presentation;
        nativeFieldRoot = root;
        dockedFieldBottom = currentKeyboardHeight;
        field.suppressCallbacks = false;
        startKeyboardListener();
        // Read-only fields still take focus but never request the keyboard.
        if (!readOnly) showSoftInput(field);
    }

    private void showSoftInput(View target) {
        // Focus comes before the keyboard request, because the request targets the focused view.
        target.requestFocus();
        new SoftKeyboardRequest(target).schedule();
    }

    private void showTransparentInternal(
            int sessionId, int epoch, int inputType, int imeAction, boolean showKeyboard)
    {
        if (sessionId <= 0) { Assertions.invalidArgument("sessionId must be positive."); return; }
        if (epoch <= 0) { Assertions.invalidArgument("epoch must be positive."); return; }
        if (activeView != null) requireQuiescedRelease();

        boolean receiverActive = activeView instanceof KeyReceiverView;
        // Shared text and context counters are reset unless the same transparent session is
        // resuming on an existing receiver, in which case its text survives.
        if (!receiverActive || transparentSessionId != sessionId) {
            sharedEditable.clear();
            sharedEditable.clearSpans();
            Selection.setSelection(sharedEditable, 0);
            contextVersion = 0;
            contextWindowStart = 0;
        }

        if (receiverActive) {
            resumeTransparent(
                    (KeyReceiverView)activeView,
                    sessionId,
                    epoch,
                    inputType,
                    imeAction,
                    showKeyboard);
            return;
        }

        hideInternal();
        View root = new KeyReceiverView(
            activity, this, sessionId, epoch, inputType, imeAction, sharedEditable);
        ensureRootContainer();
        // The receiver is a 1x1 view at the bottom-start corner. It exists to hold focus, not to
        // be seen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        try { rootContainer.addView(root, lp); }
        catch (Throwable failure) {
            detachFromParent(root);
            releaseEmptyRootContainer();
            throw propagate(failure);
        }
        isNativeField = false;
        transparentSessionId = sessionId;
        transparentEpoch = epoch;
        transparentRevision = 0;
        transparentEditRevision = 0;
        contextRestartPending = false;
        transparentInputConnection = null;
        transparentShowKeyboard = showKeyboard;
        inputProducerFrozen = false;
        quiesceRequestId = 0;
        quiesceBarrierDispatched = false;
        overrideSoftInputAdjust();
        activeView = root;
        applyPendingRectIfPossible();
        // The pending rect is applied again after a post, because the first attempt can run before
        // the new root is laid out.
        root.post(new Runnable() {
            @Override
            public void run() { applyPendingRectIfPossible(); }
        });
        root.requestFocus();
        startKeyboardListener();
        if (showKeyboard) showSoftInput(root);
    }

    private void startKeyboardListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startKeyboardListenerR();
        } else {
            startKeyboardListenerLegacy();
        }
    }

    private void startKeyboardListenerLegacy() {
        // Starting is idempotent: a probe that already exists is kept.
        if (keyboardProbe != null) return;

        // 150 dp in pixels. At density 2.0 this is 300 px, and any overlap of 300 px or less
        // counts as hidden.
        int threshold = (int)(
            activity.getResources().getDisplayMetrics().density * 150);

        final View probeView = new View(activity);
        keyboardProbeView = probeView;
        // The probe popup has zero width and full height and uses ADJUST_RESIZE. Its visible frame
        // shrinks when the IME shows, whatever soft-input mode the Activity uses.
        final PopupWindow probe = new PopupWindow(probeView, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        probe.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        probe.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        probe.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keyboardProbe = probe;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                probeView.getWindowVisibleDisplayFrame(visibleFrame);
                int overlap = UnityCoords.heightBelow(activity, visibleFrame.bottom);
                boolean visible = overlap > threshold;
                publishKeyboardStep(visible, overlap);
            }
        };
        probeView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final View decor = activity.getWindow().getDecorView();
        // The popup is shown on a later frame, and only if this probe is still current and the
        // decor view has a window token. A stop before then leaves it unshown.
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (keyboardProbe == probe && decor.getWindowToken() != null) {
                    probe.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    @android.annotation.TargetApi(30)
    private void startKeyboardListenerR() {
        // Registration happens once. If there is no content view, no IME tracking is installed.
        if (insetsAnimationCallback != null) return;
        final View contentView = activity.getWindow().getDecorView()
            .findViewById(android.R.id.content);
        if (contentView == null) return;

        final View target = contentView;
        final WindowInsetsAnimation.Callback callback =
            new WindowInsetsAnimation.Callback(
                WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {

            @Override
            public void onPrepare(WindowInsetsAnimation animation) {
                // Only animations that include the IME are tracked. Others pass through untouched.
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0)
                    return;
                imeAnimationActive = true;
                cancelDockedFieldAnimation();
                WindowInsets root = target.getRootWindowInsets();
                if (root == null) {
                    preAnimationImeVisible = false;
                    return;
                }
                // Visibility is captured here, before the insets change, so that onStart can
                // compare the before and after states.
                preAnimationImeVisible =
                    root.isVisible(WindowInsets.Type.ime());
            }

            @Override
            public WindowInsetsAnimation.Bounds onStart(
                WindowInsetsAnimation animation,
                WindowInsetsAnimation.Bounds bounds)
            {
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0)
                    return bounds;
                // Both onStart and onEnd bump this stamp, so a changed value means an IME
                // animation began or finished in between.
                imeAnimationStamp++;
                WindowInsets root = target.getRootWindowInsets();
                boolean postVisible =
                    root != null && root.isVisible(WindowInsets.Type.ime());
                int postBottom = 0;
                if (root != null) {
                    Insets ime = root.getInsets(WindowInsets.Type.ime());
                    postBottom = UnityCoords.heightBelowWindowInset(activity, ime.bottom);
                }

                int phase = resolveKeyboardPhase(
                    preAnimationImeVisible, postVisible);
                float durationSec =
                    animation.getDurationMillis() / 1000f;
                int easing = mapInterpolatorToEasing(
                    animation.getInterpolator());
                int nativeWidth = UnityCoords.viewWidth(activity);
                sendKeyboardEvent(phase, 0, 0,
                    nativeWidth, postBottom,
                    durationSec, easing, 0f, true);
                // Only phase 0 marks the keyboard visible at start. Other phases leave
                // keyboardVisible alone until onEnd.
                if (phase == 0) {
                    keyboardVisible = true;
                    keyboardHeight = postBottom;
                }

                Log.i("UniText", "ime onStart postBottom=" + postBottom +
                    " upper=" + bounds.getUpperBound().bottom +
                    " lower=" + bounds.getLowerBound().bottom +
                    " dockedFor=" + dockedFieldBottom);

                return bounds;
            }

            @Override
            public WindowInsets onProgress(
                WindowInsets insets,
                List<WindowInsetsAnimation> list)
            {
                // Only the first IME animation in the list is reported per frame.
                for (WindowInsetsAnimation a : list) {
                    if ((a.getTypeMask() & WindowInsets.Type.ime()) == 0) continue;

                    Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                    int bottomInsetPx = UnityCoords.heightBelowWindowInset(activity, imeInsets.bottom);
                    float fraction = a.getInterpolatedFraction();
                    float durationSec = a.getDurationMillis() / 1000f;
                    int easing = mapInterpolatorToEasing(a.getInterpolator());
                    int nativeWidth = UnityCoords.viewWidth(activity);

                    sendKeyboardEvent(1, 0, 0,
                        nativeWidth, bottomInsetPx,
                        durationSec, easing, fraction, true);
                    anchorDockedField(bottomInsetPx);
                    break;
                }
                return insets;
            }

            @Override
            public void onEnd(WindowInsetsAnimation animation) {
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0)
                    return;
                imeAnimationStamp++;
                WindowInsets root = target.getRootWindowInsets();
                boolean postVisible =
                    root != null && root.isVisible(WindowInsets.Type.ime());

                float interpolatedFraction =
                    animation.getInterpolatedFraction();
                // A show counts as completed only when the fraction reached 1 with the IME
                // visible. A visible end short of 1 counts as cancelled. Ends with the IME hidden
                // bump neither counter.
                if (interpolatedFraction >= 1f) {
                    if (postVisible) {
                        imeShowCompletedStamp++;
                    }
                } else if (postVisible) {
                    imeShowCancelledStamp++;
                }

                int postBottom = 0;
                if (root != null) {
                    Insets ime = root.getInsets(WindowInsets.Type.ime());
                    postBottom = UnityCoords.heightBelowWindowInset(activity, ime.bottom);
                }

                // The final event is kind 2 when the IME ended visible and kind 4 when hidden,
                // with zero duration and zero fraction.
                int eventKind = postVisible
                    ? 2 : 4;
                sendKeyboardEvent(eventKind, 0, 0,
                    UnityCoords.viewWidth(activity), postBottom,
                    0f, 3, 0f, true);
                // The values at onEnd are the settled state and overwrite anything set during
                // onStart or onProgress.
                imeAnimationActive = false;
                keyboardVisible = postVisible;
                keyboardHeight = postBottom;
                anchorDockedField(postBottom);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            contentView.setWindowInsetsAnimationCallback(callback);
        }
        insetsAnimationHost = target;
        insetsAnimationCallback = callback;

        contentView.setOnApplyWindowInsetsListener(
            new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    handleAppliedImeInsets(insets);
                    // The view's own inset handling still runs after the IME check.
                    return v.onApplyWindowInsets(insets);
                }
            });
        contentView.requestApplyInsets();
    }

    private boolean stateClaimsImeVisible(View target) {
        WindowInsets root = target.getRootWindowInsets();
        return root != null
            && root.isVisible(WindowInsets.Type.ime());
    }

    private void stopKeyboardListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            stopKeyboardListenerR();
        }
        // The legacy stop always runs, even on API 30+. It does nothing when no probe exists.
        stopKeyboardListenerLegacy();
    }

    private void stopKeyboardListenerLegacy() {
        if (layoutListener != null && keyboardProbeView != null) {
            ViewTreeObserver vto = keyboardProbeView.getViewTreeObserver();
            // A dead ViewTreeObserver throws on removal, so removal is skipped once the probe's
            // window is gone.
            if (vto.isAlive()) vto.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        if (keyboardProbe != null) {
            keyboardProbe.dismiss();
            keyboardProbe = null;
        }
        keyboardProbeView = null;
    }

    @android.annotation.TargetApi(30)
    private void stopKeyboardListenerR() {
        if (insetsAnimationCallback == null) return;
        if (insetsAnimationHost != null) {
            wq0.s(insetsAnimationHost);
            insetsAnimationHost.setOnApplyWindowInsetsListener(null);
            insetsAnimationHost = null;
        }
        insetsAnimationCallback = null;
        imeAnimationActive = false;
    }

    private void terminateActiveInput(Throwable failure) {
        // The session and epoch are read before teardown runs, so the report names the session
        // that failed.
        int failedSessionId = activeSessionId();
        int failedEpoch = isNativeField ? nativeProducerEpoch : transparentEpoch;
        Log.e("UniText", "Native input transport failed.", failure);
        // A teardown failure is only logged, so the original fault is still reported.
        try {
            abortInputInternal(failedSessionId);
        } catch (Throwable teardown) {
            Log.e("UniText", "Native input transport cleanup failed.", teardown);
        }
        reportInputFault(failedSessionId, failedEpoch, failure);
    }

    private void terminateFailedActivityRebind(
            Activity failedActivity,
            int failedSessionId,
            int failedEpoch,
            Throwable failure) {
        Log.e("UniText", "Native input Activity rebind failed.", failure);
        // Each cleanup step has its own catch so that one failure cannot skip the steps after it.
        // Field resets below run unconditionally.
        try { removeDeferredActivityActions(failedSessionId); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Deferred input transaction cleanup failed.", cleanupFailure);
        }
        try { hideInternal(); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Native input teardown after Activity rebind failed.", cleanupFailure);
        }
        try { stopKeyboardListener(); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Native input listener cleanup failed.", cleanupFailure);
        }
        try { cancelDockedFieldAnimation(); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Native input animation cleanup failed.", cleanupFailure);
        }
        try { restoreSoftInputAdjust(); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Native input window-state restoration failed.", cleanupFailure);
        }
        try { detachFromParent(rootContainer); }
        catch (Throwable cleanupFailure) {
            Log.e("UniText", "Native input root cleanup after Activity rebind failed.", cleanupFailure);
        }
        rootContainer = null;
        clearProducerState();
        try {
            sharedEditable.clear();
            sharedEditable.clearSpans();
            Selection.setSelection(sharedEditable, 0);
        } catch (Throwable cleanupFailure) {
            Log.e("UniText", "Transparent input state cleanup failed.", cleanupFailure);
        }
        keyboardVisible = false;
        keyboardHeight = 0;
        activityRebindPending = false;
        activityRebindFrozen = false;
        producerFrozenBeforeRebind = false;
        keyboardVisibleBeforeRebind = false;
        rebindSourceActivity = null;
        deferredActivitySessionId = 0;
        while (!deferredActivityActions.isEmpty())
            deferredActivityActions.removeFirst().cancel();
        clearRebindAttachListener();
        // The activity reference is left pointing at the Activity whose rebind failed.
        activity = failedActivity;
        reportInputFault(failedSessionId, failedEpoch, failure);
    }

    public static void updateNativeField(
            final int sessionId,
            final int nextAuthorityRevision,
            final int inputTypeFlags,
            final int imeActionFlags,
            final int returnKey,
            final boolean wraps,
            final boolean acceptsNewlines,
            final boolean readOnly,
            final boolean copyAllowed,
            final boolean passwordMode,
            final int autofillHint,
            String presenterId,
            String placeholder,
            String identifier,
            String presenterData) {
        // The presentation is built and the presenter resolved before runInputTransaction is
        // called.
        final NativeFieldPresentation presentation =
            new NativeFieldPresentation(presenterId, placeholder, identifier, presenterData);
        final NativeFieldPresenter presenter = resolvePresenter(presentation.presenterId);
        final UniTextNativeInput self = requireCurrent();
        self.runInputTransaction(sessionId, true, new Runnable() {
            @Override
            public void run() {
                self.updateNativeFieldInternal(
                        sessionId,
                        nextAuthorityRevision,
                        inputTypeFlags,
                        imeActionFlags,
                        returnKey,
                        wraps,
                        acceptsNewlines,
                        readOnly,
                        copyAllowed,
                        passwordMode,
                        autofillHint,
                        presenter,
                        presentation);
            }
        });
    }

}
