package com.valdelix.input;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.google.android.gms.common.d_2;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.Assertions;

/**
 * Android input bridge for Unity text fields, driving the IME through either a transparent input
 * view or a presented native field.
 */
public final class UniTextNativeInput {

    private static final int KBE_LINEAR = 0;
    private static final int KBE_EASE_IN = 1;
    private static final int KBE_EASE_OUT = 2;
    private static final int KBE_EASE_IN_OUT = 3;
    private static final int KBP_WILL_SHOW = 0;
    private static final int KBP_PROGRESS = 1;
    private static final int KBP_DID_SHOW = 2;
    private static final int KBP_WILL_HIDE = 3;
    private static final int KBP_DID_HIDE = 4;
    private static final int KBP_WILL_CHANGE = 5;
    private static final int NKC_RETURN = 25;
    private static final int NKC_F10 = 43;
    private static final int NKC_CONTEXT_MENU = 44;
    public static final int RETURN_KEY_DEFAULT = 0;
    public static final int RETURN_KEY_GO = 1;
    public static final int RETURN_KEY_SEARCH = 2;
    public static final int RETURN_KEY_SEND = 3;
    public static final int RETURN_KEY_NEXT = 4;
    public static final int RETURN_KEY_PREVIOUS = 5;
    public static final int RETURN_KEY_DONE = 6;
    public static final int RETURN_KEY_ENTER = 7;
    private static final String RECEIVER = "_UniTextNativeInput";
    /**
     * Separates the fields of outgoing envelopes.
     */
    private static final char SEP = '\u001F';
    private static final int COMPOSITION_PRESERVE = 0;
    private static final int COMPOSITION_COMMIT = 1;
    private static final int COMPOSITION_CANCEL = 2;

    private static UniTextNativeInput instance;
    private static final long KEYBOARD_SHOW_RETRY_MS = 50L;
    private static final int KEYBOARD_SHOW_ATTEMPTS = 10;
    private static final int KEYBOARD_KICK_ATTEMPT = 6;
    private static final long KEYBOARD_KICK_HOLD_MS = 200L;
    /**
     * Duration of the docked-field animation, used with the decelerating interpolator below.
     */
    private static final long KEYBOARD_FALLBACK_DURATION_MS = 250L;
    private static final Interpolator KEYBOARD_FALLBACK_INTERPOLATOR = new android.view.animation.DecelerateInterpolator();
    private volatile int imeAnimationStamp, keyboardHeight;
    private volatile boolean keyboardVisible;
    private volatile int imeShowCompletedStamp, imeShowCancelledStamp;

    /**
     * Read by current() on the calling thread while rebinds write it on the UI thread.
     */
    private volatile Activity activity;

    private boolean preAnimationImeVisible;
    private boolean imeAnimationActive;
    private boolean softInputModeOverridden;
    private int savedAdjustMode;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private FrameLayout rootContainer;
    private UniTextInputConnection transparentInputConnection;
    private View activeView;
    private boolean isNativeField;
    private ReplicaEditText nativeField;
    private View nativeFieldRoot;
    private NativeFieldPresenter nativeFieldPresenter;
    private NativeFieldContext nativeFieldContext;
    private NativeFieldPresentation nativeFieldPresentation;
    private int nativeSessionId, nativeProducerEpoch, nativeRevision, authorityRevision;
    private Object insetsAnimationCallback;
    private View insetsAnimationHost;
    private PopupWindow keyboardProbe;
    private View keyboardProbeView;
    private int presentationFrameTick;
    private NativeFieldEvent inFlightNativeEvent;
    private ReplicaOperation activeNativeOperation;
    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();
    private boolean replayingNativeOperations, suppressNativeEvents;
    private final StringBuilder clauseBuilder = new StringBuilder(256);
    private final StringBuilder msgBuilder = new StringBuilder(96);
    private int contextVersion, contextWindowStart;
    private boolean contextRestartPending;
    private boolean inputProducerFrozen;
    private int frozenNativeSelectionStart, frozenNativeSelectionEnd;
    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();
    private int transparentSessionId, transparentEpoch, transparentRevision, transparentEditRevision;
    private boolean hasPendingRect, transparentShowKeyboard;
    private float pendingRectUnityX, pendingRectUnityY, pendingRectUnityW, pendingRectUnityH;
    // Bottom edge the docked native field was last laid out against.
    private int dockedFieldBottom;
    private ValueAnimator dockedFieldAnimator;

    private final ArrayDeque<DeferredActivityAction> deferredActivityActions = new ArrayDeque<>();
    private int deferredActivitySessionId;
    private Application registeredApplication;
    private Activity rebindSourceActivity;
    private volatile boolean activityRebindPending;
    private boolean activityRebindFrozen;
    private boolean keyboardVisibleBeforeRebind;
    private boolean producerFrozenBeforeRebind;
    private View rebindWaitingDecor;
    private View.OnAttachStateChangeListener rebindAttachListener;
    private int quiesceRequestId;
    private boolean quiesceBarrierDispatched;
    private String frozenNativeText, nativeMappingText;
    private Dialog imeControlKick;

    // Scratch buffers for window location and inset lookups.
    private final int[] containerLocBuf = new int[2];
    private final android.graphics.Rect safeInsetsBuf = new android.graphics.Rect();

    public static final class NativeFieldPresentation {

        private final String presenterId;
        private final String placeholder;
        private final String identifier;
        private final String presenterData;

        /**
         * Null placeholder, identifier and presenter data become empty strings.
         */
        private NativeFieldPresentation(String presenterId, String placeholder, String identifier, String presenterData) {
            this.presenterId = requireManagedPresenterId(presenterId);
            this.placeholder = placeholder == null ? "" : placeholder;
            this.identifier = identifier == null ? "" : identifier;
            this.presenterData = presenterData == null ? "" : presenterData;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getPresenterId() {
            return presenterId;
        }

        public String getPresenterData() {
            return presenterData;
        }
    }

    private static final Map<String, NativeFieldPresenter> NATIVE_FIELD_PRESENTERS = new ConcurrentHashMap<>();
    private static final NativeFieldPresenter SYSTEM_PRESENTER = new SystemNativeFieldPresenter();

    /**
     * Returns null before an instance exists. Each call re-registers lifecycle callbacks. When
     * Unity's current activity differs, a rebind is only posted to that activity's UI thread, so
     * the returned instance may still be bound to the old activity.
     */
    private static UniTextNativeInput current() {
        UniTextNativeInput self = instance;
        if (self == null) return null;
        Activity uiActivity = UnityPlayer.currentActivity;
        self.registerActivityLifecycle();
        if (uiActivity != null && uiActivity != self.activity) self.adoptActivity(uiActivity);
        return self;
    }

    /**
     * Unlike closeInput, an id that is not active is not an error; it only drops that session's
     * deferred actions.
     */
    public static void abortInput(int sessionId) {
        if (sessionId > 0) {
            UniTextNativeInput self = requireCurrent();
            self.runInputTransaction(sessionId, false, new Runnable() {
                @Override
                public void run() {
                    self.abortInputInternal(sessionId);
                }
            });
            return;
        }
        Assertions.rejectArgument("sessionId must be positive.");
    }

    private void abortInputInternal(int sessionId) {
        boolean active = activeSessionId() == sessionId;
        boolean removedDeferred = removeDeferredActivityActions(sessionId);
        // An inactive session may still have queued activity actions, and only those are removed.
        // The deferred session marker is cleared only when something was removed and it pointed at
        // this session.
        if (!active) {
            if (removedDeferred && deferredActivitySessionId == sessionId) {
                deferredActivitySessionId = 0;
            }
            return;
        }
        // Tear down against the activity that owned the session while a rebind is still pending.
        Activity boundActivity = this.activity;
        if (activityRebindPending) {
            Activity sourceActivity = this.rebindSourceActivity;
            if (sourceActivity != null) {
                this.activity = sourceActivity;
            }
        }
        inputProducerFrozen = true;
        if (isNativeField) {
            nativeSessionId = 0;
            inFlightNativeEvent = null;
            activeNativeOperation = null;
            replayingNativeOperations = false;
            suppressNativeEvents = true;
            nativeOperations.clear();
            ReplicaEditText field = this.nativeField;
            if (field != null) {
                field.suppressCallbacks = true;
                BaseInputConnection.removeComposingSpans(this.nativeField.getText());
                this.nativeField.clearCompositionState();
            }
        } else {
            transparentSessionId = 0;
            transparentInputConnection = null;
            BaseInputConnection.removeComposingSpans(sharedEditable);
            sharedEditable.clear();
            sharedEditable.clearSpans();
            Selection.setSelection(sharedEditable, 0);
        }
        hideInternal();
        if (activityRebindPending) {
            this.activity = boundActivity;
            // The aborted session must not be revived when the rebind completes, so the saved
            // keyboard and freeze state is dropped.
            producerFrozenBeforeRebind = false;
            keyboardVisibleBeforeRebind = false;
        }
    }

    /**
     * Closes only the exact active session. Any other positive id is rejected as a state error,
     * and non-positive ids are rejected as an argument error.
     */
    public static void closeInput(int sessionId) {
        if (sessionId > 0) {
            UniTextNativeInput self = requireCurrent();
            self.runInputTransaction(sessionId, true, new Runnable() {
                @Override
                public void run() {
                    if (self.activeSessionId() == sessionId) {
                        self.requireQuiescedRelease();
                        self.hideInternal();
                        return;
                    }
                    Assertions.rejectState("Close requires the exact active input session.");
                }
            });
            return;
        }
        Assertions.rejectArgument("sessionId must be positive.");
    }

    /**
     * Zero means no session. The public entry points reject non-positive ids, so a caller's id
     * never matches this zero.
     */
    private int activeSessionId() {
        if (activeView == null) return 0;
        return isNativeField ? nativeSessionId : transparentSessionId;
    }

    private void adoptActivity(Activity newActivity) {
        newActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniTextNativeInput.this.beginActivityRebind(newActivity);
            }
        });
    }

    private void beginActivityRebind(Activity newActivity) {
        if (newActivity == this.activity) return;
        if (!activityRebindPending) {
            // Only the first rebind of a pending sequence records the source, so chained rebinds
            // still remember the activity that owned the session.
            rebindSourceActivity = this.activity;
        }
        this.activity = newActivity;
        activityRebindPending = true;
        bindWhenWindowReady(newActivity);
    }

    // Rebinds once the activity's decor view is attached, waiting for the attach if necessary.
    private void bindWhenWindowReady(Activity targetActivity) {
        // A later rebind may have replaced the target, so stale calls are ignored.
        if (targetActivity != activity) return;
        freezeForActivityRebind();
        View decorView = targetActivity.getWindow().getDecorView();
        if (decorView.isAttachedToWindow()) {
            clearRebindAttachListener();
            rebindActivity(targetActivity);
            return;
        }
        // Repeated calls for the same unattached decor keep a single listener rather than stacking
        // them.
        if (decorView == rebindWaitingDecor && rebindAttachListener != null) return;
        clearRebindAttachListener();
        rebindWaitingDecor = decorView;
        rebindAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                UniTextNativeInput.this.clearRebindAttachListener();
                // Another rebind may have started before the attach fired, so the target is
                // checked again.
                if (targetActivity == UniTextNativeInput.this.activity) {
                    UniTextNativeInput.this.rebindActivity(targetActivity);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {}
        };
        decorView.addOnAttachStateChangeListener(rebindAttachListener);
    }

    private void clearRebindAttachListener() {
        View waitingDecor = this.rebindWaitingDecor;
        if (waitingDecor != null) {
            View.OnAttachStateChangeListener listener = this.rebindAttachListener;
            if (listener != null) {
                waitingDecor.removeOnAttachStateChangeListener(listener);
            }
        }
        this.rebindWaitingDecor = null;
        this.rebindAttachListener = null;
    }

    private int advanceNativeRevision() {
        int revision = this.nativeRevision;
        // Revisions never wrap. Reaching Integer.MAX_VALUE ends the active input and throws
        // instead of going negative. After clearProducerState the first revision issued is 1.
        if (revision == Integer.MAX_VALUE) {
            IllegalStateException e = new IllegalStateException("The native field revision space is exhausted.");
            terminateActiveInput(e);
            throw e;
        }
        revision++;
        this.nativeRevision = revision;
        return revision;
    }

    private int advanceTransparentRevision() {
        int revision = this.transparentRevision;
        // Same rule as native revisions: no wraparound, and exhaustion terminates input.
        if (revision == Integer.MAX_VALUE) {
            IllegalStateException e = new IllegalStateException("The transparent input revision space is exhausted.");
            terminateActiveInput(e);
            throw e;
        }
        revision++;
        this.transparentRevision = revision;
        return revision;
    }

    /**
     * Writes session, revision and authority revision separated by SEP. Session 7, revision 12 and
     * authority 3 give "7", SEP, "12", SEP, "3". Only the revision comes from the caller; the
     * other two are current fields.
     */
    private StringBuilder appendNativeEnvelope(StringBuilder builder, int revision) {
        builder.append(nativeSessionId);
        builder.append(SEP);
        builder.append(revision);
        builder.append(SEP);
        builder.append(authorityRevision);
        return builder;
    }

    private static void applyAutofillPolicy(EditText text, int autofillMode) {
        // Autofill APIs exist only from API level 26, and earlier versions are left untouched.
        if (Build.VERSION.SDK_INT < 26) return;
        // Negative, zero and positive modes take separate paths; only positive modes set explicit
        // hints.
        if (autofillMode < 0) {
            d_2.w(text);
            d_2.D(text);
            return;
        }
        if (autofillMode == 0) {
            AutofillImportance.markAuto(text);
            d_2.D(text);
            return;
        }
        AutofillImportance.markImportant(text);
        text.setAutofillHints(resolveAutofillHint(autofillMode));
    }

    private void applyPendingRectIfPossible() {
        // Only the transparent input view follows the Unity rect; the native field is laid out by
        // its presenter.
        if (activeView == null || rootContainer == null || isNativeField || !hasPendingRect) return;
        FrameLayout.LayoutParams params = buildOverlayLayoutParams(pendingRectUnityX, pendingRectUnityY,
                pendingRectUnityW, pendingRectUnityH);
        if (params == null) return;
        ViewGroup.LayoutParams existing = activeView.getLayoutParams();
        if (existing instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) existing;
            // Identical params are skipped because setLayoutParams requests a new layout pass.
            if (frameParams.width == params.width && frameParams.height == params.height
                    && frameParams.leftMargin == params.leftMargin && frameParams.topMargin == params.topMargin
                    && frameParams.gravity == params.gravity) {
                return;
            }
        }
        activeView.setLayoutParams(params);
    }

    // Converts a Unity rect (bottom-left origin) into layout params relative to the root container.
    private FrameLayout.LayoutParams buildOverlayLayoutParams(float x, float y, float width, float height) {
        View container = this.rootContainer;
        // Returns null while the container is missing or detached, and callers then leave the
        // current layout in place.
        if (container == null || !container.isAttachedToWindow()) return null;
        // Sizes have a floor of 1 px, so a 0.4-wide rect becomes 1 px wide.
        int pixelWidth = Math.max(1, (int) width);
        int pixelHeight = Math.max(1, (int) height);
        this.rootContainer.getLocationOnScreen(containerLocBuf);
        int left = UnityCoords.toScreenX(activity, x) - containerLocBuf[0];
        // Unity's y is the rect's bottom edge, so the height is subtracted to get the top. With
        // the container at screen y 100, a bottom at screen y 900 and a height of 60, topMargin is
        // 740.
        int top = UnityCoords.toScreenY(activity, y) - pixelHeight - containerLocBuf[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelWidth, pixelHeight);
        // Margins are clamped to 0, so the view never starts above or left of the container;
        // nothing limits the right or bottom edge.
        params.leftMargin = Math.max(0, left);
        params.topMargin = Math.max(0, top);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /**
     * Builds the presenter's view around the supplied editor and enforces the presenter contract.
     * The root must be non-null, must contain the editor and must have no parent, checked after
     * create and again after update. Callbacks stay suppressed for the whole call, and the
     * previous flag is put back on every exit path.
     */
    private View createPresentedField(NativeFieldPresenter presenter, NativeFieldContext context,
            NativeFieldPresentation presentation, ReplicaEditText editor) {
        try {
            View created = null;
            ReplicaState semanticBaseline = new ReplicaState(editor);
            boolean previousSuppressCallbacks = editor.suppressCallbacks;
            // Keep callbacks silent while presenter code mutates the field.
            editor.suppressCallbacks = true;
            try {
                editor.beginPresenterMutationCapture(semanticBaseline);
                try {
                    created = presenter.create(activity, editor, context, presentation);
                    if (created == null) {
                        throw new IllegalStateException("A native field presenter returned no view.");
                    }
                    if (!containsView(created, editor)) {
                        throw new IllegalStateException("A native field presenter must retain the supplied EditText.");
                    }
                    if (created.getParent() != null) {
                        throw new IllegalStateException("A native field presenter returned an attached root view.");
                    }
                    presenter.update(created, editor, context, presentation);
                } finally {
                    editor.endPresenterMutationCapture(semanticBaseline);
                }
                if (!containsView(created, editor) || created.getParent() != null) {
                    throw new IllegalStateException("A native field presenter changed the presented view hierarchy.");
                }
                // On success the baseline semantics are re-imposed, but the typeface the presenter
                // set is kept.
                editor.enforceSemantics(semanticBaseline, editor.getTypeface());
            } catch (Throwable failure) {
                Throwable teardownFailure;
                try {
                    // On failure the baseline typeface is restored as well. A failing restoration
                    // is only logged so teardown still runs; only a failure of the log call itself
                    // ends teardown early.
                    editor.enforceSemantics(semanticBaseline, semanticBaseline.typeface);
                } catch (Throwable semanticFailure) {
                    try {
                        Log.e("UniText", "Native field semantic restoration failed.", semanticFailure);
                    } catch (Throwable logFailure) {
                        teardownFailure = logFailure;
                        editor.suppressCallbacks = previousSuppressCallbacks;
                        throw teardownFailure;
                    }
                }
                try {
                    if (created != null) {
                        detachFromParent(created);
                        destroyPresentedField(presenter, created, editor);
                    }
                    detachFromParent(editor);
                    // The result of propagate(failure) is thrown inside this try on purpose, so it
                    // lands in teardownFailure. If detaching or destroying throws first, that
                    // cleanup failure is what propagates and the original is not rethrown.
                    throw propagate(failure);
                } catch (Throwable cleanupFailure) {
                    teardownFailure = cleanupFailure;
                }
                editor.suppressCallbacks = previousSuppressCallbacks;
                throw teardownFailure;
            }
            editor.suppressCallbacks = previousSuppressCallbacks;
            return created;
        } catch (Throwable undeclared) {
            throw sneakyRethrow(undeclared);
        }
    }

    /**
     * Depth-first search over the whole subtree, including the root itself.
     */
    private static boolean containsView(View root, View target) {
        if (root == target) return true;
        if (!(root instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (containsView(group.getChildAt(i), target)) return true;
        }
        return false;
    }

    /**
     * Returns to idle. Every session id, epoch and revision drops to 0, and all queued native
     * operations are discarded.
     */
    private void clearProducerState() {
        activeView = null;
        isNativeField = false;
        nativeField = null;
        nativeFieldRoot = null;
        nativeFieldPresenter = null;
        nativeFieldContext = null;
        nativeFieldPresentation = null;
        nativeSessionId = 0;
        nativeProducerEpoch = 0;
        nativeRevision = 0;
        authorityRevision = 0;
        inFlightNativeEvent = null;
        activeNativeOperation = null;
        replayingNativeOperations = false;
        suppressNativeEvents = false;
        nativeOperations.clear();
        transparentSessionId = 0;
        transparentEpoch = 0;
        transparentRevision = 0;
        transparentEditRevision = 0;
        contextRestartPending = false;
        transparentInputConnection = null;
        transparentShowKeyboard = false;
        inputProducerFrozen = false;
        quiesceRequestId = 0;
        quiesceBarrierDispatched = false;
        frozenNativeText = null;
        nativeMappingText = null;
        hasPendingRect = false;
        dockedFieldBottom = 0;
    }

    private void captureFrozenNativeState() {
        if (nativeField == null) return;
        frozenNativeText = nativeField.getText().toString();
        frozenNativeSelectionStart = nativeField.getSelectionStartSafe();
        frozenNativeSelectionEnd = nativeField.getSelectionEndSafe();
    }

    private String captureNativeMappingText(CharSequence value) {
        // The first text captured is kept and returned on later calls even if value differs, until
        // clearProducerState resets it.
        if (nativeMappingText == null) nativeMappingText = value.toString();
        return nativeMappingText;
    }

    /**
     * True only for a collapsed caret inside the composing span, with both ends inclusive. With a
     * composition of 3..6, a caret at 6 qualifies but a selection of 4..5 does not. No composition
     * gives a start of -1 and therefore false.
     */
    private static boolean caretWithinComposition(Editable editable, int selectionStart, int selectionEnd) {
        int compositionStart = BaseInputConnection.getComposingSpanStart(editable);
        int compositionEnd = BaseInputConnection.getComposingSpanEnd(editable);
        return compositionStart >= 0 && selectionStart == selectionEnd && selectionEnd >= compositionStart && selectionEnd <= compositionEnd;
    }

    // UTF-16 length of up to `count` code points following `offset`.
    private static int codePointUnitsAfter(CharSequence text, int offset, int count) {
        // The offset is clamped and count is limited to the code points available, so
        // offsetByCodePoints cannot throw. In "a😀b" from 0 with count 2 the result is 3, since the
        // emoji takes two units.
        int start = clamp(offset, 0, text.length());
        return Character.offsetByCodePoints(text, start,
                Math.min(Math.max(0, count), Character.codePointCount(text, start, text.length()))) - start;
    }

    // UTF-16 length of up to `count` code points preceding `offset`.
    private static int codePointUnitsBefore(CharSequence text, int offset, int count) {
        // Same clamping in reverse. In "a😀b" from 3 with count 1 the result is 2.
        int end = clamp(offset, 0, text.length());
        return end - Character.offsetByCodePoints(text, end,
                -Math.min(Math.max(0, count), Character.codePointCount(text, 0, end)));
    }

    /**
     * Compares UTF-16 units only, so spans and the concrete CharSequence type do not affect the
     * result.
     */
    private static boolean contentEquals(CharSequence left, CharSequence right) {
        int length = left.length();
        if (length != right.length()) return false;
        for (int i = 0; i < length; i++) {
            if (left.charAt(i) != right.charAt(i)) return false;
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    private void anchorDockedField(int bottom) {
        if (!isNativeField || nativeFieldRoot == null) return;
        NativeFieldPresenter presenter = nativeFieldPresenter;
        if (presenter == null) return;
        // The presenter's layout result decides whether input restarts, and the bottom is recorded
        // either way.
        if (layoutPresentedField(presenter, nativeFieldRoot, nativeField, bottom)) restartNativeFieldInput();
        dockedFieldBottom = bottom;
    }

    private void animateDockedField(final int to) {
        if (!isNativeField || nativeFieldRoot == null) return;
        // Starts from the last anchored bottom, so a cancelled animation is resumed from where it
        // stopped.
        final int from = dockedFieldBottom;
        if (from == to) return;
        // Only one animator runs at a time, so two animations never anchor the field against each
        // other.
        cancelDockedFieldAnimation();
        dockedFieldAnimator = android.animation.ValueAnimator.ofInt(from, to);
        dockedFieldAnimator.setDuration(KEYBOARD_FALLBACK_DURATION_MS);
        dockedFieldAnimator.setInterpolator(KEYBOARD_FALLBACK_INTERPOLATOR);
        dockedFieldAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                anchorDockedField((Integer)animation.getAnimatedValue());
            }
        });
        dockedFieldAnimator.start();
    }

    private void cancelDockedFieldAnimation() {
        if (dockedFieldAnimator == null) return;
        dockedFieldAnimator.cancel();
        dockedFieldAnimator = null;
    }

    public static final class DeferredActivityAction {
        private final int sessionId;
        private final Runnable action;
        private final Runnable cancellation;

        private DeferredActivityAction(int sessionId, Runnable action, Runnable cancellation) {
            this.sessionId = sessionId;
            this.action = action;
            this.cancellation = cancellation;
        }

        /**
         * The cancellation is optional, and a null one is skipped.
         */
        private void cancel() {
            if (cancellation != null) cancellation.run();
        }
    }

    /**
     * createPresentedField rejects a create result that is null, already has a parent, or does not
     * contain the supplied EditText.
     */
    public interface NativeFieldPresenter {
        View create(Activity activity, EditText editText, NativeFieldContext context, NativeFieldPresentation presentation);
        void update(View displayRoot, EditText editText, NativeFieldContext context, NativeFieldPresentation presentation);
        void layout(View displayRoot, EditText editText, int x, int y, int width, int height, int softKeyEdge);
        void destroy(View displayRoot, EditText editText);
    }
}
