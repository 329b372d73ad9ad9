/*
 * Connects Unity text fields to the Android IME in two modes: a 1x1 KeyReceiverView whose
 * UniTextInputConnection edits a shared mirror and reports each change as a message, or a
 * presenter-hosted ReplicaEditText whose IME calls become queued ReplicaOperations, with events
 * that need acknowledgement sent one at a time until reconcileNativeField acknowledges them. Most
 * public entry points run on the UI thread through runInputTransaction, which blocks off-thread
 * callers until done, or runWhenActivityReady, which only posts. One singleton holds session ids,
 * epochs, revisions, the frozen-producer flag and keyboard state. Sessions quiesce before close or
 * replacement, and an Activity change rebuilds the field.
 */
package com.valdelix.input;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.TextAttribute;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import util.Assertions;
import util.ToStringHelper;

/**
 * Android input bridge for Unity text fields, driving the IME through either a transparent input
 * view or a presented native field.
 */
public final class UniTextNativeInput {

    /**
     * Easing ids sent in the easing field of OnKeyboardEvent. mapInterpolatorToEasing picks one
     * from the IME animation's interpolator, and non-animated steps always send KBE_EASE_IN_OUT.
     */
    private static final int KBE_LINEAR = 0;
    private static final int KBE_EASE_IN = 1;
    private static final int KBE_EASE_OUT = 2;
    private static final int KBE_EASE_IN_OUT = 3;
    /**
     * Keyboard phase ids, the first field of every OnKeyboardEvent payload. resolveKeyboardPhase
     * chooses among will-show, will-hide and will-change; progress frames use KBP_PROGRESS, and
     * the did phases close a transition.
     */
    private static final int KBP_WILL_SHOW = 0;
    private static final int KBP_PROGRESS = 1;
    private static final int KBP_DID_SHOW = 2;
    private static final int KBP_WILL_HIDE = 3;
    private static final int KBP_DID_HIDE = 4;
    private static final int KBP_WILL_CHANGE = 5;
    /**
     * Native key ids that are referenced by name: NKC_RETURN is what mapKeyEvent gives Enter and
     * what commitText sends for a lone newline, and the other two are the ids for F10 and the menu
     * key.
     */
    private static final int NKC_RETURN = 25;
    private static final int NKC_F10 = 43;
    private static final int NKC_CONTEXT_MENU = 44;
    /**
     * Return key styles passed in from Unity. returnKeyCommits treats go, search, send and done as
     * submitting, returnKeyAction maps next and previous by name, and the system presenter draws a
     * different glyph for each style except default and enter.
     */
    public static final int RETURN_KEY_DEFAULT = 0;
    public static final int RETURN_KEY_GO = 1;
    public static final int RETURN_KEY_SEARCH = 2;
    public static final int RETURN_KEY_SEND = 3;
    public static final int RETURN_KEY_NEXT = 4;
    public static final int RETURN_KEY_PREVIOUS = 5;
    public static final int RETURN_KEY_DONE = 6;
    public static final int RETURN_KEY_ENTER = 7;
    /**
     * Name of the Unity GameObject that every UnitySendMessage call targets, used by both
     * sendMessage and sendRequiredMessage.
     */
    private static final String RECEIVER = "_UniTextNativeInput";
    /**
     * Dispositions for a composition that is live when input is quiesced: keep it untouched,
     * commit its text, or cancel it. quiesceInput rejects any value outside 0 to 2 before the
     * transaction runs.
     */
    private static final int COMPOSITION_PRESERVE = 0;
    private static final int COMPOSITION_COMMIT = 1;
    private static final int COMPOSITION_CANCEL = 2;

    /**
     * Single bridge object created by initialize. The static entry points, lifecycle callbacks and
     * input connections all reach shared state through it.
     */
    private static UniTextNativeInput instance;
    /**
     * SoftKeyboardRequest waits attempts times 50 ms before each retry, so the tenth and last
     * retry waits 500 ms. From attempt 6 a focus pulse may run, holding its dialog for 200 ms.
     */
    private static final long KEYBOARD_SHOW_RETRY_MS = 50L;
    private static final int KEYBOARD_SHOW_ATTEMPTS = 10;
    private static final int KEYBOARD_KICK_ATTEMPT = 6;
    private static final long KEYBOARD_KICK_HOLD_MS = 200L;
    /**
     * Duration and curve of the docked-field animation used when publishKeyboardStep changes the
     * height outside a platform insets animation.
     */
    private static final long KEYBOARD_FALLBACK_DURATION_MS = 250L;
    private static final Interpolator KEYBOARD_FALLBACK_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Shared with SoftKeyboardRequest, which snapshots them; imeAnimationStamp is bumped at each
     * IME animation start and end, and keyboardHeight is 0 whenever the keyboard is hidden.
     */
    private volatile int imeAnimationStamp, keyboardHeight;
    private volatile boolean keyboardVisible;
    /**
     * Bumped in onEnd when an IME animation ends with the IME visible: the completed stamp when it
     * ran to fraction 1, the cancelled stamp otherwise. SoftKeyboardRequest compares them with its
     * own snapshot to judge a show.
     */
    private volatile int imeShowCompletedStamp, imeShowCancelledStamp;

    /**
     * Activity whose window hosts the views. A rebind swaps it, and teardown briefly sets it back
     * to the source Activity so views and soft input mode are undone on the window that owns them.
     */
    private volatile Activity activity;

    /**
     * State of the API 30 insets listener: IME visibility noted in onPrepare, and whether an IME
     * animation is running, during which handleAppliedImeInsets publishes nothing.
     */
    private boolean preAnimationImeVisible;
    private boolean imeAnimationActive;
    /**
     * True while the window's adjust bits are forced to ADJUST_NOTHING; savedAdjustMode holds the
     * adjust bits restoreSoftInputAdjust puts back, keeping whatever state bits the window has
     * then.
     */
    private boolean softInputModeOverridden;
    private int savedAdjustMode;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Full-screen overlay added to the Activity content that hosts the active view or presented
     * root; releaseEmptyRootContainer removes it once it has no children.
     */
    private FrameLayout rootContainer;
    private UniTextInputConnection transparentInputConnection;
    /**
     * View holding IME focus for the session, the KeyReceiverView or the ReplicaEditText. With no
     * active view activeSessionId returns 0, so every session-matching check fails.
     */
    private View activeView;
    private boolean isNativeField;
    /**
     * The replica, the presenter root containing it, and the presenter, context and presentation
     * used to build it; rebindNativeField reuses the last three to rebuild the same field on a new
     * Activity.
     */
    private ReplicaEditText nativeField;
    private View nativeFieldRoot;
    private NativeFieldPresenter nativeFieldPresenter;
    private NativeFieldContext nativeFieldContext;
    private NativeFieldPresentation nativeFieldPresentation;
    /**
     * Native counters: the producer epoch from show or focus, the revision stamped on each
     * outgoing event, and the newest authority revision Unity has sent, which updates and
     * reconciles may never lower.
     */
    private int nativeSessionId, nativeProducerEpoch, nativeRevision, authorityRevision;
    /**
     * Insets animation callback and the content view it was installed on, used on API 30 and
     * later; the probe popup and its view serve older releases.
     */
    private Object insetsAnimationCallback;
    private View insetsAnimationHost;
    private PopupWindow keyboardProbe;
    private View keyboardProbeView;
    /**
     * Counter whose parity alternates the key receiver's near-transparent background in
     * forcePresentationFrame.
     */
    private int presentationFrameTick;
    /**
     * Event awaiting Unity's acknowledgement, the operation being applied now, and the queue of
     * operations whose events are not all sent and acknowledged; the in-flight event always
     * belongs to the queue head.
     */
    private NativeFieldEvent inFlightNativeEvent;
    private ReplicaOperation activeNativeOperation;
    private final ArrayDeque<ReplicaOperation> nativeOperations = new ArrayDeque<>();
    /**
     * While replaying, drainNativeEvents sends nothing until the tail is rebuilt;
     * suppressNativeEvents makes enqueueNativeEvent discard events during teardown, composition
     * restore and rebind.
     */
    private boolean replayingNativeOperations, suppressNativeEvents;
    /**
     * Reused builders: clauseBuilder for composition clause lists and msgBuilder for keyboard
     * events, each reset before use.
     */
    private final StringBuilder clauseBuilder = new StringBuilder(256);
    private final StringBuilder msgBuilder = new StringBuilder(96);
    /**
     * Version and document offset of Unity's last accepted text context; transparent selection and
     * replacement reports add the offset back to mirror positions.
     */
    private int contextVersion, contextWindowStart;
    /**
     * Set when a restart was asked for but the context was dropped as stale, so the next accepted
     * context still restarts the IME.
     */
    private boolean contextRestartPending;
    /**
     * While frozen, nothing reaches Unity: transparent connections refuse, native IME operations
     * return false, and raw edits on the replica are rolled back to the frozen text and selection.
     */
    private boolean inputProducerFrozen;
    /**
     * Replica selection captured with frozenNativeText, restored when a raw edit or selection
     * change arrives while frozen.
     */
    private int frozenNativeSelectionStart, frozenNativeSelectionEnd;
    /**
     * Editable mirror shared by every KeyReceiverView and UniTextInputConnection; it survives a
     * rebind of the same session and is cleared when a different session starts.
     */
    private final SpannableStringBuilder sharedEditable = new SpannableStringBuilder();
    /**
     * Transparent counters: every message takes the next revision, and transparentEditRevision
     * remembers the last edit-reporting one, below which setTextContext drops a context as stale.
     */
    private int transparentSessionId, transparentEpoch, transparentRevision, transparentEditRevision;
    /**
     * Whether a rect from Unity waits to be applied, and whether the current transparent session
     * asked for the keyboard, which resume and rebind consult.
     */
    private boolean hasPendingRect, transparentShowKeyboard;
    /**
     * Last field rect from Unity in Unity units, kept until the overlay is attached and can
     * convert it.
     */
    private float pendingRectUnityX, pendingRectUnityY, pendingRectUnityW, pendingRectUnityH;
    // Bottom edge the docked native field was last laid out against.
    private int dockedFieldBottom;
    /**
     * Animator driving dockedFieldBottom; cancelled whenever an IME animation starts or the field
     * is torn down.
     */
    private ValueAnimator dockedFieldAnimator;

    /**
     * Actions posted while an Activity rebind is pending, run in order once the rebind finishes;
     * deferredActivitySessionId tracks the session they belong to.
     */
    private final ArrayDeque<DeferredActivityAction> deferredActivityActions = new ArrayDeque<>();
    private int deferredActivitySessionId;
    /**
     * Application whose lifecycle callbacks are registered, so registration happens once per
     * Application object.
     */
    private Application registeredApplication;
    /**
     * Rebind bookkeeping: the Activity being left, the pending and frozen flags, and the keyboard
     * visibility and freeze state to restore after rebuilding.
     */
    private Activity rebindSourceActivity;
    private volatile boolean activityRebindPending;
    private boolean activityRebindFrozen;
    private boolean keyboardVisibleBeforeRebind;
    private boolean producerFrozenBeforeRebind;
    /**
     * Decor view and listener waiting for attach before a rebind can run.
     */
    private View rebindWaitingDecor;
    private View.OnAttachStateChangeListener rebindAttachListener;
    /**
     * Id of the active quiesce and whether its barrier message went out; release, replacement and
     * resume all require the barrier.
     */
    private int quiesceRequestId;
    private boolean quiesceBarrierDispatched;
    /**
     * frozenNativeText is the replica text captured while frozen; nativeMappingText is the text
     * Unity last mapped to, set to null by any replica text change.
     */
    private String frozenNativeText, nativeMappingText;
    /**
     * Focus-pulse dialog while it is showing, so only one pulse runs at a time.
     */
    private Dialog imeControlKick;

    // Scratch buffers for window location and inset lookups.
    private final int[] containerLocBuf = new int[2];
    private final Rect safeInsetsBuf = new Rect();

    /** Presentation settings of a native field; the presenter id must name a managed presenter. */
    public static final class NativeFieldPresentation {
        /**
         * Validated through requireManagedPresenterId; resolvePresenter maps it to the built-in or
         * a registered presenter.
         */
        private final String presenterId;

        private final String placeholder;
        private final String identifier;
        private final String presenterData;

        private NativeFieldPresentation(
                String presenterId,
                String placeholder,
                String identifier,
                String presenterData) {
            // Rejects ids that are null, empty or carry surrounding whitespace; null placeholder,
            // identifier and data become empty strings so presenters never see null.
            this.presenterId = UniTextNativeInput.requireManagedPresenterId(presenterId);
            this.placeholder = placeholder != null ? placeholder : "";
            this.identifier = identifier != null ? identifier : "";
            this.presenterData = presenterData != null ? presenterData : "";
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

    /**
     * Presenters registered under normalized ids. resolvePresenter reads it on the caller's thread
     * before the transaction starts, while registration writes it on the main thread.
     */
    private static final Map<String, NativeFieldPresenter> NATIVE_FIELD_PRESENTERS = new ConcurrentHashMap<>();
    /**
     * The built-in presenter, returned for the id "system", which registration refuses to replace.
     */
    private static final NativeFieldPresenter SYSTEM_PRESENTER = new SystemNativeFieldPresenter();

    private static UniTextNativeInput current() {
        UniTextNativeInput self = instance;
        if (self == null) return null;
        // Each call also registers lifecycle callbacks for the current Application and, when Unity
        // reports a different Activity, schedules a rebind onto it; before initialize it returns
        // null.
        Activity uiActivity = UnityPlayer.currentActivity;
        self.registerActivityLifecycle();
        if (uiActivity != null && uiActivity != self.activity) self.adoptActivity(uiActivity);
        return self;
    }

    public static void abortInput(int sessionId) {
        // Passes false for rebind permission, so the abort runs even while a rebind is pending
        // instead of being deferred behind it; on the main thread it runs inline.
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
        // Nonpositive ids end here with an argument error; 0 is never a session.
        Assertions.illegalArgument("sessionId must be positive.");
    }

    private void abortInputInternal(int sessionId) {
        // An inactive session only loses its deferred actions, and if it was still the deferred
        // session that marker is zeroed.
        boolean active = activeSessionId() == sessionId;
        boolean removedDeferred = removeDeferredActivityActions(sessionId);
        if (!active) {
            if (removedDeferred && deferredActivitySessionId == sessionId) {
                deferredActivitySessionId = 0;
            }
            return;
        }
        // Tear down against the activity that owned the session while a rebind is still pending.
        Activity boundActivity = this.activity;
        // During a pending rebind, teardown temporarily targets the source Activity that owns the
        // current views and window mode.
        if (activityRebindPending) {
            Activity sourceActivity = this.rebindSourceActivity;
            if (sourceActivity != null) {
                this.activity = sourceActivity;
            }
        }
        // Freezing first makes every producer path drop input while the session is torn down.
        inputProducerFrozen = true;
        // Native mode empties the queue and in-flight event and silences callbacks so removing
        // composing spans emits nothing; transparent mode empties the shared mirror and its spans.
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
        // After teardown during a rebind the new Activity is put back, and the rebind will restore
        // no freeze and reopen no keyboard for the aborted session.
        if (activityRebindPending) {
            this.activity = boundActivity;
            producerFrozenBeforeRebind = false;
            keyboardVisibleBeforeRebind = false;
        }
    }

    public static void closeInput(int sessionId) {
        // Closing requires the exact active session and a completed quiesce;
        // requireQuiescedRelease checks the barrier and, for native mode, that no event is still
        // pending.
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
                    Assertions.illegalState("Close requires the exact active input session.");
                }
            });
            return;
        }
        Assertions.illegalArgument("sessionId must be positive.");
    }

    private int activeSessionId() {
        // Returns the id of the mode in use, or 0 with no active view.
        if (activeView == null) return 0;
        return isNativeField ? nativeSessionId : transparentSessionId;
    }

    private void adoptActivity(Activity newActivity) {
        // Posted to the new Activity's UI thread, since current() may run on Unity's thread.
        newActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniTextNativeInput.this.beginActivityRebind(newActivity);
            }
        });
    }

    private void beginActivityRebind(Activity newActivity) {
        // A second call for the same Activity does nothing.
        if (newActivity == this.activity) return;
        // Repeated rebinds keep the first source Activity, so teardown still targets the Activity
        // that owned the views.
        if (!activityRebindPending) {
            rebindSourceActivity = this.activity;
        }
        this.activity = newActivity;
        activityRebindPending = true;
        bindWhenWindowReady(newActivity);
    }

    // Rebinds once the activity's decor view is attached, waiting for the attach if necessary.
    private void bindWhenWindowReady(Activity targetActivity) {
        // A later rebind may have replaced the target, making this call a no-op.
        if (targetActivity != activity) return;
        // Input is frozen before waiting, so no edit reaches Unity against views about to be
        // rebuilt.
        freezeForActivityRebind();
        View decorView = targetActivity.getWindow().getDecorView();
        if (decorView.isAttachedToWindow()) {
            clearRebindAttachListener();
            rebindActivity(targetActivity);
            return;
        }
        // Already waiting on this decor view: the existing listener is kept instead of adding a
        // second.
        if (decorView == rebindWaitingDecor && rebindAttachListener != null) return;
        clearRebindAttachListener();
        rebindWaitingDecor = decorView;
        rebindAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                UniTextNativeInput.this.clearRebindAttachListener();
                // The Activity may have changed again while the decor was detached, so only the
                // still-current target is rebound.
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
        // Removes the pending attach listener, if any, and forgets the decor; with nothing
        // registered it only nulls the fields.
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
        // Revisions only grow. At Integer.MAX_VALUE the session is aborted and reported as a
        // fault, then the exception propagates, rather than wrapping to a negative revision.
        int revision = this.nativeRevision;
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
        // Same rule for the transparent counter: at Integer.MAX_VALUE the session ends with a
        // fault.
        int revision = this.transparentRevision;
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
     * Writes session, revision and authority revision separated by FIELD_SEPARATOR. Session 7,
     * revision 12 and authority 3 give "7", FIELD_SEPARATOR, "12", FIELD_SEPARATOR, "3". Only the
     * revision comes from the caller; the other two are current fields.
     */
    private StringBuilder appendNativeEnvelope(StringBuilder builder, int revision) {
        // Every native message starts with this envelope.
        builder.append(nativeSessionId);
        builder.append(FIELD_SEPARATOR);
        builder.append(revision);
        builder.append(FIELD_SEPARATOR);
        builder.append(authorityRevision);
        return builder;
    }

    private static void applyAutofillPolicy(EditText text, int autofillMode) {
        // Autofill APIs need API 26; older releases keep their defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // A negative mode restores automatic importance with no hints, 0 excludes the field, and
        // positive modes enable autofill with one hint from resolveAutofillHint; for example 2
        // gives "password".
        if (autofillMode < 0) {
            AutofillImportance.markAuto(text);
            text.setAutofillHints((String[]) null);
            return;
        }
        if (autofillMode == 0) {
            PlatformCompat.disableAutofill(text);
            text.setAutofillHints((String[]) null);
            return;
        }
        PlatformCompat.enableAutofill(text);
        text.setAutofillHints(resolveAutofillHint(autofillMode));
    }

    private void applyPendingRectIfPossible() {
        // Only transparent sessions follow Unity's rect; a native field is positioned by its
        // presenter.
        if (activeView == null || rootContainer == null || isNativeField || !hasPendingRect) return;
        FrameLayout.LayoutParams params = buildOverlayLayoutParams(pendingRectUnityX, pendingRectUnityY,
                pendingRectUnityW, pendingRectUnityH);
        if (params == null) return;
        // Identical params are skipped, so repeated rects from Unity cause no relayout.
        ViewGroup.LayoutParams existing = activeView.getLayoutParams();
        if (existing instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) existing;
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
        // Returns null until the container is attached; the caller keeps the rect pending and
        // retries from a posted runnable.
        View container = this.rootContainer;
        if (container == null || !container.isAttachedToWindow()) return null;
        // Sizes truncate toward zero and are at least one pixel, so a 0.4 by 0 rect gives a 1x1
        // view.
        int pixelWidth = Math.max(1, (int) width);
        int pixelHeight = Math.max(1, (int) height);
        this.rootContainer.getLocationOnScreen(containerLocBuf);
        int left = UnityCoords.toScreenX(activity, x) - containerLocBuf[0];
        // Unity's y is the field's bottom edge, so the top is the screen y minus the height; if
        // toScreenY gives 1800 with height 100 and the container at screen top 0, topMargin is
        // 1700.
        int top = UnityCoords.toScreenY(activity, y) - pixelHeight - containerLocBuf[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelWidth, pixelHeight);
        // Negative margins are clamped to 0, pinning a field starting left of or above the
        // container to its edge.
        params.leftMargin = Math.max(0, left);
        params.topMargin = Math.max(0, top);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private View createPresentedField(NativeFieldPresenter presenter, NativeFieldContext context,
            NativeFieldPresentation presentation, ReplicaEditText editor) {
        // The outer catch turns any checked Throwable into an unchecked one through propagate.
        try {
            View created = null;
            // Baseline of text, selection, composition, connection and typeface before presenter
            // code touches the field; semantics are forced back to it afterwards.
            ReplicaState semanticBaseline = new ReplicaState(editor);
            boolean previousSuppressCallbacks = editor.suppressCallbacks;
            // Keep callbacks silent while presenter code mutates the field.
            editor.suppressCallbacks = true;
            try {
                // Marks presenter code as running, so beforeTextChanged records pre-change text
                // into the baseline; nested captures are rejected.
                editor.beginPresenterMutationCapture(semanticBaseline);
                try {
                    created = presenter.create(activity, editor, context, presentation);
                    if (created == null) {
                        throw new IllegalStateException("A native field presenter returned no view.");
                    }
                    // The presenter must return a detached root that still contains the supplied
                    // editor, and update may not break that, as checked again after capture ends.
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
                // Reapplies the configured semantics over anything the presenter altered, keeping
                // whatever typeface it chose.
                editor.enforceSemantics(semanticBaseline, editor.getTypeface());
            } catch (Throwable failure) {
                // On failure, semantics are restored with the baseline typeface and the created
                // root destroyed and detached. The original failure is thrown from inside the try,
                // so the catch rethrows it, or a cleanup failure in its place.
                Throwable teardownFailure;
                try {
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
                    throw propagate(failure);
                } catch (Throwable cleanupFailure) {
                    teardownFailure = cleanupFailure;
                }
                editor.suppressCallbacks = previousSuppressCallbacks;
                throw teardownFailure;
            }
            // Callback suppression returns to its prior value on every path.
            editor.suppressCallbacks = previousSuppressCallbacks;
            return created;
        } catch (Throwable undeclared) {
            throw propagate(undeclared);
        }
    }

    private static boolean containsView(View root, View target) {
        // Depth-first search of the tree rooted at root, comparing by identity.
        if (root == target) return true;
        if (!(root instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (containsView(group.getChildAt(i), target)) return true;
        }
        return false;
    }

    private void clearProducerState() {
        // Resets every per-session field of both modes; keyboard state, the root container, the
        // shared mirror and rebind state are left alone.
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
        // Records the replica's text and selection so later raw edits while frozen can be rolled
        // back.
        if (nativeField == null) return;
        frozenNativeText = nativeField.getText().toString();
        frozenNativeSelectionStart = nativeField.getSelectionStartSafe();
        frozenNativeSelectionEnd = nativeField.getSelectionEndSafe();
    }

    private String captureNativeMappingText(CharSequence value) {
        // Returns the cached mapping text, creating it from value when absent; it lasts until the
        // next replica text change, so captures between two edits share one string.
        if (nativeMappingText == null) nativeMappingText = value.toString();
        return nativeMappingText;
    }

    private static boolean caretWithinComposition(Editable editable, int selectionStart, int selectionEnd) {
        // True for a collapsed caret from composition start to end inclusive; for a composition at
        // 3..7 a caret at 3 or 7 counts, a range 4..5 does not.
        int compositionStart = BaseInputConnection.getComposingSpanStart(editable);
        int compositionEnd = BaseInputConnection.getComposingSpanEnd(editable);
        return compositionStart >= 0 && selectionStart == selectionEnd && selectionEnd >= compositionStart && selectionEnd <= compositionEnd;
    }

    // UTF-16 length of up to `count` code points following `offset`.
    private static int codePointUnitsAfter(CharSequence text, int offset, int count) {
        // Counts are clamped to the code points available; for one letter followed by a surrogate
        // pair, offset 0 and count 2 give 3 units.
        int start = clamp(offset, 0, text.length());
        return Character.offsetByCodePoints(text, start,
                Math.min(Math.max(0, count), Character.codePointCount(text, start, text.length()))) - start;
    }

    // UTF-16 length of up to `count` code points preceding `offset`.
    private static int codePointUnitsBefore(CharSequence text, int offset, int count) {
        // Same walk backwards: with only a surrogate pair before offset 2, count 5 is cut to 1
        // code point and gives 2 units.
        int end = clamp(offset, 0, text.length());
        return end - Character.offsetByCodePoints(text, end,
                -Math.min(Math.max(0, count), Character.codePointCount(text, 0, end)));
    }

    private static boolean contentEquals(CharSequence left, CharSequence right) {
        // Compares characters only, ignoring spans, so a spanned Editable can equal a plain
        // String.
        int length = left.length();
        if (length != right.length()) return false;
        for (int i = 0; i < length; i++) {
            if (left.charAt(i) != right.charAt(i)) return false;
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        // For example clamp(-2, 0, 5) gives 0 and clamp(9, 0, 5) gives 5.
        return value < min ? min : value > max ? max : value;
    }

    private void anchorDockedField(int bottom) {
        // Lays the presented field above the given keyboard height; if layout had to repair
        // replica semantics the IME restarts. The height becomes the docked bottom either way.
        if (!isNativeField || nativeFieldRoot == null) return;
        NativeFieldPresenter presenter = nativeFieldPresenter;
        if (presenter == null) return;
        if (layoutPresentedField(presenter, nativeFieldRoot, nativeField, bottom)) restartNativeFieldInput();
        dockedFieldBottom = bottom;
    }

    private void animateDockedField(final int to) {
        if (!isNativeField || nativeFieldRoot == null) return;
        // Animates from the last docked bottom to the target over 250 ms with deceleration,
        // anchoring at each frame; an unchanged height starts nothing.
        final int from = dockedFieldBottom;
        if (from == to) return;
        // A running animation is cancelled first; the new one starts from the last anchored value,
        // not the old target.
        cancelDockedFieldAnimation();
        dockedFieldAnimator = ValueAnimator.ofInt(from, to);
        dockedFieldAnimator.setDuration(KEYBOARD_FALLBACK_DURATION_MS);
        dockedFieldAnimator.setInterpolator(KEYBOARD_FALLBACK_INTERPOLATOR);
        dockedFieldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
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
        /**
         * Session the action belongs to, so aborting that session can cancel it; the cancellation
         * releases a caller waiting on the transaction.
         */
        private final int sessionId;
        private final Runnable action;
        private final Runnable cancellation;

        private DeferredActivityAction(int sessionId, Runnable action, Runnable cancellation) {
            this.sessionId = sessionId;
            this.action = action;
            this.cancellation = cancellation;
        }

        private void cancel() {
            // A null cancellation makes cancel a no-op, as for rect and context updates that
            // nobody waits on.
            final Runnable cancellation = this.cancellation;
            if (cancellation != null) {
                cancellation.run();
            }
        }
    }

    public interface NativeFieldPresenter {
        /**
         * Must return a detached root containing replicaInput; createPresentedField rejects
         * anything else.
         */
        View create(
                Activity activity,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation
        );

        /**
         * Called after create and on each updateNativeField; replica semantics the presenter
         * changes are reverted afterwards.
         */
        void update(
                View presentationView,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation
        );

        /**
         * Margins are the safe insets in pixels, and keyboardBottomPx is the keyboard height the
         * field docks above.
         */
        void layout(
                View presentationView,
                EditText replicaInput,
                int marginLeftPx,
                int marginTopPx,
                int marginRightPx,
                int marginBottomPx,
                int keyboardBottomPx
        );

        /**
         * Called on teardown; failures are logged, not propagated.
         */
        void destroy(View presentationView, EditText replicaInput);
    }
    /**
     * Kinds of NativeFieldEvent; every kind except EVENT_QUIESCED waits for Unity's
     * acknowledgement.
     */
    private static final int EVENT_EDIT = 0;
    private static final int EVENT_COMPOSITION = 1;
    private static final int EVENT_SELECTION = 2;
    private static final int EVENT_ACTION = 3;
    private static final int EVENT_QUIESCED = 4;

    // Separates the fields of every message sent to Unity.
    private static final char FIELD_SEPARATOR = '\u001f';

    private static void destroyPresentedField(
        NativeFieldPresenter presenter,
        View fieldRoot,
        ReplicaEditText field
    ) {
        // A null presenter has nothing to destroy; presenter failures are logged so teardown goes
        // on.
        if (presenter == null) return;
        try {
            presenter.destroy(fieldRoot, field);
        } catch (Throwable cause) {
            Log.e("UniText", "Native field presenter cleanup failed.", cause);
        }
    }

    private static void detachFromParent(View view) {
        // Only ViewGroup parents can remove children; other cases are left as they are.
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        ((ViewGroup)view.getParent()).removeView(view);
    }

    private void dispatchNativeEvent(NativeFieldEvent event) {
        // Stamps the next revision before building the message, so Unity acknowledges the event by
        // that revision.
        event.revision = advanceNativeRevision();
        switch (event.kind) {
            // Text goes last, after all numeric fields; session 7, revision 12 and authority 3,
            // replacing 2 units at 4 with "ab" and caret 6, send 7, 12, 3, 4, 2, 6, 6 and "ab"
            // joined by FIELD_SEPARATOR.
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
            // Phase 0 is a live update, 1 a commit end and 2 a cancel end; cursor is the caret
            // offset inside the composing text, or -1.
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
            // The barrier uses the quiesce message with epoch 0 and marks the barrier sent, which
            // resume and release check.
            case EVENT_QUIESCED: {
                emitQuiesced(nativeSessionId, 0, event.revision,
                    authorityRevision, event.requestId);
                quiesceBarrierDispatched = true;
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown native field event kind: " + event.kind);
        }
    }

    private void drainNativeEvents() {
        // Sends nothing while an event awaits acknowledgement or a replay is rebuilding events.
        if (inFlightNativeEvent != null || replayingNativeOperations) return;

        // Walks the queue from the head: empty operations are dropped, and sending stops at the
        // first event that needs acknowledgement. An operation with an edit then a selection sends
        // the edit and holds the selection until the edit is acknowledged.
        while (!nativeOperations.isEmpty()) {
            ReplicaOperation operation = nativeOperations.peekFirst();
            NativeFieldEvent event = operation.events.pollFirst();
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
        // Fields are session, epoch, revision, authority revision and request id.
        StringBuilder builder = new StringBuilder(64);
        builder.append(sessionId).append(FIELD_SEPARATOR).append(epoch)
            .append(FIELD_SEPARATOR).append(revision)
            .append(FIELD_SEPARATOR).append(authorityRevision)
            .append(FIELD_SEPARATOR).append(requestId);
        sendRequiredMessage("OnNativeInputQuiesced", builder.toString());
    }

    private static void emitTransparentMessage(int sessionId, int epoch,
        String method, String value) {
        UniTextNativeInput self = instance;
        // Only the exact transparent session and epoch may emit; anything else is an illegal
        // state, unlike sendTransparentMessage, which quietly returns false.
        if (self == null || self.isNativeField ||
            self.transparentSessionId != sessionId ||
            self.transparentEpoch != epoch) {
            Assertions.illegalState(
                "Transparent input emission requires an active session.");
            return;
        }
        // Each message takes a revision; all but OnKeyDown and OnTextAction also mark the last
        // edit revision, so after OnTextInput at revision 5 a context acknowledging 4 is stale.
        int revision = self.advanceTransparentRevision();
        if (reportsEdit(method)) self.transparentEditRevision = revision;

        StringBuilder builder = new StringBuilder();
        builder.append(sessionId).append(FIELD_SEPARATOR).append(epoch)
            .append(FIELD_SEPARATOR).append(revision)
            .append(FIELD_SEPARATOR).append(value == null ? "" : value);
        sendRequiredMessage(method, builder.toString());
    }

    private void enqueueNativeEvent(NativeFieldEvent event) {
        // Events belong to the operation applying now; during suppression they are discarded.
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

        // Created lazily on the bound Activity and added on top of its content at full size.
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
                // Only the same session with a live replica may regain focus; a failed
                // requestFocus leaves the producer frozen.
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
                // Resuming requires a sent quiesce barrier when frozen; the epoch is recorded
                // after the keyboard request is scheduled.
                self.resumeInputProducer();
                self.showSoftInput(self.nativeField);
                self.nativeProducerEpoch = producerEpoch;
            }
        });
    }

    /// Toggles a nearly transparent background on the key receiver and
    /// relayouts the decor view so that a new frame gets presented.
    private void forcePresentationFrame() {
        // Alternating alpha 1 and 2 out of 255 keeps the receiver invisible while changing its
        // drawing on each call.
        if (activeView instanceof KeyReceiverView) {
            activeView.setBackgroundColor(
                (++presentationFrameTick & 1) == 0 ? 0x01000000 : 0x02000000);
        }
        View decor = activity.getWindow().getDecorView();
        decor.requestLayout();
        decor.invalidate();
    }

    private void freezeForActivityRebind() {
        // Runs once per rebind, remembering the freeze and keyboard state to restore; with an
        // active view, pending actions take its session and native text is captured.
        if (activityRebindFrozen) return;
        activityRebindFrozen = true;
        producerFrozenBeforeRebind = inputProducerFrozen;
        keyboardVisibleBeforeRebind = keyboardVisible;
        if (activeView == null) return;

        deferredActivitySessionId = activeSessionId();
        if (isNativeField) captureFrozenNativeState();

        inputProducerFrozen = true;
    }

    private void handleAppliedImeInsets(WindowInsets windowInsets) {
        // Ignored while an insets animation runs, so only the animation callbacks publish during
        // it.
        if (imeAnimationActive) return;

        boolean nextVisible = windowInsets.isVisible(WindowInsets.Type.ime());
        int measuredHeight = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
        // The raw IME bottom inset is converted by UnityCoords before it is published.
        int nextHeight = UnityCoords.heightBelowWindowInset(activity, measuredHeight);
        publishKeyboardStep(nextVisible, nextHeight);
    }

    private boolean hasOutstandingNativeOperation() {
        return inFlightNativeEvent != null || !nativeOperations.isEmpty();
    }

    private void hideInternal() {
        // Listeners and the dock animation stop first, then the keyboard is hidden and views
        // removed; publishing hidden last emits will-hide and did-hide only if the keyboard was
        // visible.
        stopKeyboardListener();
        cancelDockedFieldAnimation();

        if (activeView != null) {
            hideSoftInput(activeView);
            activeView.clearFocus();
        }

        // Native teardown removes the root from the container, lets the presenter destroy it, then
        // detaches the replica from whatever parent the presenter gave it.
        if (isNativeField) {
            if (rootContainer != null && nativeFieldRoot != null)
                if (nativeFieldRoot.getParent() == rootContainer)
                    rootContainer.removeView(nativeFieldRoot);

            destroyPresentedField(nativeFieldPresenter, nativeFieldRoot,
                nativeField);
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

    private void hideSoftInput(View focusedView) {
        // On API 30 and later the window insets controller hides the IME; without a controller, or
        // earlier, InputMethodManager hides it by window token.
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

    public static void initialize() {
        Log.i("UniText", "Native input bridge sources c7385fc35aa36b7e3c3c520fe19c429aeb8027f2489ff3f472c1042821ded632");
        // The first call creates the singleton against Unity's current Activity; later calls
        // re-register lifecycle callbacks and let current() adopt a changed Activity.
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

    private static boolean isComposingRegion(Editable editable, int start, int end) {
        // Compares after ordering and clamping the region, so region 7..3 in a 10-character text
        // matches a composing span at 3..7.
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
        // A root no longer under the container, or no longer holding the replica, is refused and
        // reported as no semantic change.
        if (rootContainer == null || fieldRoot.getParent() != rootContainer ||
            !containsView(fieldRoot, field)) {
            Assertions.illegalState(
                "A native field presenter has an invalid presented view hierarchy.");
            return false;
        }

        // The built-in presenter is laid out directly and never reports a semantic change.
        if (presenter == SYSTEM_PRESENTER) {
            readSafeInsets(safeInsetsBuf);
            presenter.layout(fieldRoot, field, safeInsetsBuf.left,
                safeInsetsBuf.top, safeInsetsBuf.right, safeInsetsBuf.bottom,
                keyboardHeight);
            return false;
        }

        // Snapshot without text: captureText fills it on the first change during layout, so only a
        // presenter that edited text gets it restored.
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
            // Returns whether enforcement repaired anything, which callers treat as a reason to
            // restart the IME.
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
            field.suppressCallbacks = previousSuppression;
        }
    }

    /**
     * Subclasses match through instanceof. Any other interpolator, or null, maps to
     * KBE_EASE_IN_OUT.
     */
    private static int mapInterpolatorToEasing(Interpolator interpolator) {
        if (interpolator instanceof LinearInterpolator)
            return KBE_LINEAR;
        if (interpolator instanceof AccelerateInterpolator)
            return KBE_EASE_IN;
        if (interpolator instanceof DecelerateInterpolator)
            return KBE_EASE_OUT;
        return KBE_EASE_IN_OUT;
    }

    private static String normalizeRegisteredPresenterId(String presenterId) {
        if (presenterId == null) {
            Assertions.illegalArgument("Native field presenter ids cannot be null.");
            return null;
        }

        // Registration trims, so "  chat " registers as "chat"; an all-blank id is rejected.
        String normalized = presenterId.trim();
        if (normalized.isEmpty()) {
            Assertions.illegalArgument("Native field presenter ids cannot be empty.");
            return null;
        }
        return normalized;
    }

    private void overrideSoftInputAdjust() {
        // Saves only the adjust bits and sets ADJUST_NOTHING, keeping state bits, so the window
        // stops panning or resizing for the IME; a second call keeps the first saved value.
        if (softInputModeOverridden || activity == null) return;

        int mode = activity.getWindow().getAttributes().softInputMode;
        savedAdjustMode = mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        activity.getWindow().setSoftInputMode(
            (mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        softInputModeOverridden = true;
    }

    private boolean performNativeOperation(ReplicaOperation operation,
        ReplicaInputConnection owner) {
        // A call from a connection that is not the current replica's is refused with false, for
        // example from a replica replaced by a rebind.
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

        // A frozen session refuses IME operations with false and changes nothing.
        if (inputProducerFrozen) return false;

        // With earlier operations still outstanding, base text, selection and composition are
        // captured, so a replay after an authoritative reconcile can map positions onto Unity's
        // text.
        if (hasOutstandingNativeOperation()) {
            operation.captureMappingBase(this, nativeField);
            operation.captureCompositionBase(nativeField);
        }
        nativeOperations.addLast(operation);
        activeNativeOperation = operation;
        try {
            // The owning connection applies the operation against the live replica; any events it
            // raises are queued on the operation.
            operation.apply(this, owner != null ? owner :
                nativeField.inputConnection, false);
        } finally {
            activeNativeOperation = null;
        }

        // An operation that raised no events leaves the queue at once; removeLastOccurrence finds
        // it at the tail.
        if (operation.events.isEmpty()) {
            nativeOperations.removeLastOccurrence(operation);
        }
        drainNativeEvents();
        // handled is the result of the underlying connection call, returned to the IME.
        return operation.handled;
    }

    private void performNativeQuiesce(int disposition, int requestId) {
        // Quiesce is queued like any operation, so its barrier goes out only after every earlier
        // event is acknowledged.
        ReplicaOperation operation =
            new ReplicaOperation(ReplicaOperation.QUIESCE, disposition, requestId, null);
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

    private static RuntimeException propagate(Throwable cause) {
        // Runtime exceptions pass through, errors are rethrown here, and checked throwables are
        // wrapped in IllegalStateException.
        if (cause instanceof RuntimeException) return (RuntimeException)cause;
        if (cause instanceof Error) throw (Error)cause;
        return new IllegalStateException("Android input transaction failed.",
            cause);
    }

    /**
     * A hidden keyboard always publishes height 0. The state is updated before the docked field
     * animates and before the events go out. KBP_WILL_SHOW is followed by a KBP_DID_SHOW event at
     * the same height, and KBP_WILL_HIDE by a KBP_DID_HIDE event at height 0.
     */
    private void publishKeyboardStep(boolean visible, int requestedHeight) {
        int height = visible ? requestedHeight : 0;
        // Repeats are dropped: publishing visible at 800 twice sends one set of events.
        if (visible == keyboardVisible && height == keyboardHeight) {
            return;
        }

        boolean previous = keyboardVisible;
        keyboardVisible = visible;
        keyboardHeight = height;
        // The docked field animates toward the new height, 0 when hidden.
        animateDockedField(height);

        int phase = resolveKeyboardPhase(previous, visible);
        int viewWidth = UnityCoords.viewWidth(activity);
        sendKeyboardEvent(phase, 0, 0, viewWidth, height,
            0f, KBE_EASE_IN_OUT, 0f, false);
        if (phase == KBP_WILL_SHOW) {
            sendKeyboardEvent(KBP_DID_SHOW, 0, 0, viewWidth,
                height, 0f, KBE_EASE_IN_OUT, 0f, false);
        } else if (phase == KBP_WILL_HIDE) {
            sendKeyboardEvent(KBP_DID_HIDE, 0, 0, viewWidth, 0,
                0f, KBE_EASE_IN_OUT, 0f, false);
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
        // Dispositions outside 0 to 2 are rejected before any UI work.
        if (disposition < COMPOSITION_PRESERVE || disposition > COMPOSITION_CANCEL) {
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
        // Only the exact active session may quiesce.
        if (activeSessionId() != sessionId) {
            Assertions.illegalState("Quiesce requires the exact active input session.");
            return;
        }
        // Repeating the same request id while frozen is accepted without effect; another id while
        // frozen is an error.
        if (inputProducerFrozen) {
            if (quiesceRequestId != requestId) {
                Assertions.illegalState("An input quiesce request is already active.");
            }
            return;
        }

        inputProducerFrozen = true;
        quiesceRequestId = requestId;
        quiesceBarrierDispatched = false;

        // Native quiesce captures the text raw edits are rolled back to and queues the barrier
        // behind pending events.
        if (isNativeField) {
            captureFrozenNativeState();
            performNativeQuiesce(disposition, requestId);
            return;
        }

        // Transparent mode settles its composition now: commit sends the text and an end, cancel
        // drops the spans and sends an end, preserve leaves it as is.
        boolean composing =
            BaseInputConnection.getComposingSpanStart(sharedEditable) >= 0;
        if (composing && disposition == COMPOSITION_COMMIT) {
            if (transparentInputConnection == null) {
                Assertions.illegalState(
                    "A composing transparent session has no InputConnection.");
                return;
            }
            transparentInputConnection.finishComposingForQuiesce();
        }
        else if (composing && disposition == COMPOSITION_CANCEL) {
            BaseInputConnection.removeComposingSpans(sharedEditable);
            emitTransparentMessage(sessionId, transparentEpoch,
                "OnCompositionEnded", "");
        }

        // The authority field is always 1 for transparent sessions.
        emitQuiesced(sessionId, transparentEpoch, advanceTransparentRevision(),
            1, requestId);
        quiesceBarrierDispatched = true;
    }

    private void readSafeInsets(Rect output) {
        // Gives empty insets when there is no container or no root insets yet.
        output.setEmpty();
        View container = rootContainer;
        if (container == null) return;

        WindowInsets root = container.getRootWindowInsets();
        if (root == null) return;

        // API 30 and later combine system bars and display cutout; older releases take stable
        // insets widened per side by the cutout's safe insets on API 28 and up, so a stable top of
        // 24 and a cutout top of 80 give 80.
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

    /**
     * Reserved id of the built-in presenter.
     */
    private static final String PRESENTER_SYSTEM = "system";
    /**
     * Composition phase for a live update; commit ends use 1 and cancels 2.
     */
    private static final int PHASE_UPDATE = 0;

    private void rebindActivity(Activity activity) {
        // A stale call, for an older target or after the rebind ended, is ignored.
        if (!activityRebindPending || activity != this.activity) return;
        // Captured before rebinding so a failure can report the session it lost.
        int sessionId = activeSessionId();
        int producerEpoch = isNativeField ? nativeProducerEpoch : transparentEpoch;
        try {
            rebindActivityInternal(activity);
        } catch (Throwable throwable) {
            terminateFailedActivityRebind(activity, sessionId, producerEpoch, throwable);
        }
    }

    private void rebindActivityInternal(Activity activity) {
        // A no-op when the rebind already froze input.
        freezeForActivityRebind();
        // Snapshots what is needed to rebuild: the mode, the receiver's input type and IME
        // options, and for native fields the full replica state.
        Activity oldActivity = rebindSourceActivity;
        View oldView = activeView;
        ReplicaEditText oldField = nativeField;
        View oldRoot = nativeFieldRoot;
        NativeFieldPresenter oldPresenter = nativeFieldPresenter;
        ViewGroup oldContainer = rootContainer;
        boolean hadField = oldView != null;
        boolean hadNativeField = hadField && isNativeField;
        int inputType = !hadNativeField && oldView instanceof KeyReceiverView
                ? ((KeyReceiverView) oldView).inputType : 0;
        int imeOptions = !hadNativeField && oldView instanceof KeyReceiverView
                ? ((KeyReceiverView) oldView).imeOptions : 0;
        boolean showKeyboard = transparentShowKeyboard;
        ReplicaState nativeState = hadNativeField && oldField != null
                ? new ReplicaState(oldField) : null;

        // Teardown runs against the source Activity, whose window holds the views and the
        // overridden soft input mode.
        if (oldActivity != null) this.activity = oldActivity;
        stopKeyboardListener();
        cancelDockedFieldAnimation();
        restoreSoftInputAdjust();
        if (hadNativeField) {
            if (oldContainer != null && oldRoot != null && oldRoot.getParent() == oldContainer) {
                oldContainer.removeView(oldRoot);
            }
            destroyPresentedField(oldPresenter, oldRoot, oldField);
            detachFromParent(oldField);
        } else if (hadField && oldContainer != null && oldView.getParent() == oldContainer) {
            oldContainer.removeView(oldView);
        }
        detachFromParent(oldContainer);

        // Listeners and the animator were stopped above; clearing their references lets
        // startKeyboardListener install fresh ones on the new window, and UnityCoords is reset for
        // it.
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

        // Rebuilds the same kind of field under the same session ids and epochs.
        if (hadNativeField) {
            rebindNativeField(nativeState);
        } else if (hadField) {
            rebindTransparentField(inputType, imeOptions, showKeyboard);
        }

        View rebuiltView = activeView;
        // The freeze state from before the rebind returns, and frozen text is dropped only if the
        // session was not frozen then.
        boolean shouldShowKeyboard = keyboardVisibleBeforeRebind;
        inputProducerFrozen = producerFrozenBeforeRebind;
        if (!producerFrozenBeforeRebind) frozenNativeText = null;
        activityRebindPending = false;
        activityRebindFrozen = false;
        producerFrozenBeforeRebind = false;
        keyboardVisibleBeforeRebind = false;
        rebindSourceActivity = null;
        clearRebindAttachListener();
        // Deferred transactions run in arrival order now that the new views exist.
        while (!deferredActivityActions.isEmpty()) {
            deferredActivityActions.removeFirst().action.run();
        }
        deferredActivitySessionId = 0;
        // A native field reopens the keyboard only if it was showing, the rebuilt view is still
        // active and input is not frozen; transparent fields already used their own flag.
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
        // The new replica gets the old text and selection before semantics are configured, so the
        // baseline matches what Unity saw.
        ReplicaEditText field = new ReplicaEditText(replicaContext(), this);
        field.suppressCallbacks = true;
        field.setText(state.text);
        field.setSelection(
                clamp(state.selectionStart, 0, state.text.length()),
                clamp(state.selectionEnd, 0, state.text.length()));
        ReplicaState presented = new ReplicaState(field);
        field.configureSemantics(
                context.inputType, context.imeOptions, context.wraps,
                context.acceptsNewlines, context.returnKey, context.readOnly,
                context.copyAllowed,
                context.passwordMode, context.autofillHint, presented,
                presented.typeface);
        View root = createPresentedField(presenter, context, presentation, field);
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
        // A read-only field holding a composition is briefly made writable so
        // onCreateInputConnection builds a connection while the spans are restored.
        if (context.readOnly && state.compositionActive) {
            field.setReadOnly(false);
        }
        field.onCreateInputConnection(new EditorInfo());

        // Composing spans and composition tracking are restored with events suppressed, so Unity
        // sees no edit from the rebuild.
        boolean savedSuppression = suppressNativeEvents;
        suppressNativeEvents = true;
        try {
            state.restoreComposingSpans(field.getText());
            field.suppressCallbacks = true;
            field.compositionActive = state.compositionActive;
            field.compositionStart = state.compositionStart;
            field.compositionLength = state.compositionLength;
            field.compositionText = state.compositionText;
            field.setSelection(
                    clamp(state.selectionStart, 0, field.length()),
                    clamp(state.selectionEnd, 0, field.length()));
        } finally {
            suppressNativeEvents = savedSuppression;
        }
        field.setReadOnly(context.readOnly);
        if (context.readOnly) field.inputConnection = null;
        field.suppressCallbacks = false;
        // The restored text is the mapping base for later operations.
        nativeMappingText = state.text;
        field.requestFocus();
        startKeyboardListener();
    }

    private void rebindTransparentField(
            int inputType,
            int imeOptions,
            boolean showKeyboard) {
        overrideSoftInputAdjust();
        // The new receiver reuses the shared mirror and the current session and epoch, so Unity
        // keeps its session across the Activity change.
        KeyReceiverView view = new KeyReceiverView(
                activity, this, transparentSessionId, transparentEpoch, inputType, imeOptions,
                sharedEditable);
        ensureRootContainer();
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(1, 1);
        layout.gravity = Gravity.START | Gravity.BOTTOM;
        rootContainer.addView(view, layout);
        activeView = view;
        transparentShowKeyboard = showKeyboard;
        applyPendingRectIfPossible();
        // The rect is tried again after a layout pass, in case the container was not yet attached.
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
        // -1 means an authoritative update that acknowledges nothing; other negatives are
        // rejected.
        if (sourceNativeRevision < -1) {
            Assertions.illegalArgument("sourceNativeRevision must be -1 or a native revision.");
            return;
        }
        // Stale sessions and older authority revisions are ignored without error.
        if (!isNativeField || nativeSessionId != sessionId || nativeField == null) return;
        if (currentAuthorityRevision < authorityRevision) return;

        ReplicaOperation acknowledged = null;
        NativeFieldEvent acknowledgedEvent = null;
        // An acknowledgement must name the in-flight revision; older ones count as already handled
        // and newer are errors, so with 9 in flight, 8 is dropped and 10 fails.
        if (sourceNativeRevision >= 0) {
            if (inFlightNativeEvent == null) {
                if (sourceNativeRevision <= nativeRevision) return;
                Assertions.illegalState("A native field acknowledgement has no pending event.");
                return;
            }
            if (sourceNativeRevision != inFlightNativeEvent.revision) {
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
        // A fast tail is operations queued behind the acknowledged one, applied locally ahead of
        // Unity.
        boolean hasFastTail = acknowledged != null && nativeOperations.size() > 1;

        nativeField.suppressCallbacks = true;
        boolean compositionCancelled = false;
        try {
            // Unity's text replaces the replica's when it differs; any composition is dropped and
            // counted as cancelled, which restarts the IME below.
            if (nativeMappingText != null) {
                Editable editable = nativeField.getText();
                compositionCancelled = BaseInputConnection.getComposingSpanStart(editable) >= 0;
                BaseInputConnection.removeComposingSpans(editable);
                nativeField.clearCompositionState();
                if (!contentEquals(editable, nativeMappingText)) {
                    nativeField.setText(nativeMappingText);
                    compositionCancelled = true;
                }
                this.nativeMappingText = nativeMappingText;
            }
            boolean compositionAcknowledged =
                    acknowledgedEvent != null
                    && acknowledgedEvent.kind == EVENT_COMPOSITION
                    && acknowledgedEvent.phase == PHASE_UPDATE;
            if (nativeMappingText == null && (hasFastTail || compositionAcknowledged)) {
                // Without mapped text, a pending tail or an acknowledged composition update
                // keeps the current selection.
            } else {
                // Otherwise Unity's selection is applied, clamped to the replica length, so 3..20
                // on 12 characters becomes 3..12.
                int nativeLength = nativeField.length();
                nativeField.setSelection(
                        clamp(selectionStart, 0, nativeLength),
                        clamp(selectionEnd, 0, nativeLength));
            }
        } finally {
            nativeField.suppressCallbacks = false;
        }

        // After Unity's text is applied, the fast tail is reapplied onto it with position mapping,
        // regenerating its events.
        if (nativeMappingText != null && acknowledged != null && hasFastTail) {
            replayNativeOperationsAfter(acknowledged);
        }

        // The acknowledged operation leaves the queue once all its events are sent.
        if (acknowledged != null && acknowledged.events.isEmpty()) {
            if (nativeOperations.peekFirst() != acknowledged) {
                Assertions.illegalState("Native field operation ordering was corrupted.");
                return;
            }
            nativeOperations.removeFirst();
        }
        // A frozen session takes the reconciled text as its new restore point.
        if (inputProducerFrozen) captureFrozenNativeState();
        if (compositionCancelled) restartNativeFieldInput();
        drainNativeEvents();
    }

    /**
     * Records an applied edit as an outstanding native operation and sends it.
     */
    private void recordAppliedRawEdit(
            int start,
            int length,
            String replacement,
            int selectionStart,
            int selectionEnd,
            String baseNativeText,
            int baseNativeSelectionStart,
            int baseNativeSelectionEnd) {
        // A raw edit during a freeze is rolled back to the frozen text and selection instead of
        // being reported.
        if (inputProducerFrozen) {
            restoreFrozenNativeState();
            return;
        }
        ReplicaOperation operation =
                new ReplicaOperation(ReplicaOperation.RAW_EDIT, start, length, replacement);
        // Keeps the pre-edit base so a replay can map this edit onto newer text.
        operation.baseText = baseNativeText;
        operation.baseSelectionStart = baseNativeSelectionStart;
        operation.baseSelectionEnd = baseNativeSelectionEnd;
        nativeOperations.addLast(operation);
        activeNativeOperation = operation;
        try {
            sendNativeEdit(start, length, replacement, selectionStart, selectionEnd);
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
        // A frozen session snaps the selection back instead of reporting it.
        if (inputProducerFrozen) {
            restoreFrozenNativeSelection();
            return;
        }
        ReplicaOperation operation =
                new ReplicaOperation(
                        ReplicaOperation.APPLIED_SELECTION, selectionStart, selectionEnd, null);
        // The mapping base is captured only when earlier operations might be replayed.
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

    private synchronized void registerActivityLifecycle() {
        // Synchronized, so concurrent callers register once per Application.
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

                    // A resumed Activity that Unity now reports as current triggers a rebind onto
                    // it.
                    @Override public void onActivityResumed(Activity activity) {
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

                    // Destroying the bound Activity freezes input and marks a rebind pending with
                    // it as source, so transactions are deferred until a new Activity is adopted.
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
        // Registration happens only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Assertions.illegalState("Native field presenter registration requires the Android main thread.");
            return;
        }
        String id = normalizeRegisteredPresenterId(presenterId);
        if (PRESENTER_SYSTEM.equals(id)) {
            Assertions.illegalArgument("The system native field presenter cannot be replaced.");
            return;
        }
        UniTextNativeInput current = instance;
        // A presenter used by the active field cannot be swapped; passing null unregisters the id.
        if (current != null && current.isNativeField
                && current.nativeFieldPresentation != null
                && id.equals(current.nativeFieldPresentation.presenterId)) {
            Assertions.illegalState("An active native field presenter cannot be replaced.");
            return;
        }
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
        // Only the built-in presenter reacts to content, enabling its submit button once text
        // exists.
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
        // Keeps the container while it holds any child.
        if (rootContainer == null || rootContainer.getChildCount() != 0) return;
        detachFromParent(rootContainer);
        rootContainer = null;
    }

    private boolean removeDeferredActivityActions(int sessionId) {
        // Cancels each action of the session and keeps the rest in order; the deferred session
        // becomes the last remaining nonzero session, else the active one.
        if (deferredActivityActions.isEmpty()) return false;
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
        deferredActivitySessionId = activeSessionId();
        for (DeferredActivityAction action : deferredActivityActions) {
            if (action.sessionId != 0) deferredActivitySessionId = action.sessionId;
        }
        return removed;
    }

    private void replayNativeOperationsAfter(ReplicaOperation acknowledged) {
        // Only operations after the acknowledged one are replayed; their old events are cleared
        // because reapplying regenerates them against the new text.
        ArrayList<ReplicaOperation> tail = new ArrayList<>();
        boolean after = false;
        for (ReplicaOperation operation : nativeOperations) {
            if (operation == acknowledged) {
                after = true;
                continue;
            }
            if (!after) continue;
            operation.events.clear();
            tail.add(operation);
        }
        if (tail.isEmpty()) return;

        ReplicaInputConnection connection = nativeField.inputConnection;
        // Replay blocks draining until every tail operation is reapplied.
        replayingNativeOperations = true;
        try {
            for (ReplicaOperation operation : tail) {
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
        if (activity == null) {
            Assertions.illegalState("A replica context requires an attached Activity.");
            return null;
        }
        // Themes the replica with the device default theme, DayNight on API 29 and up, Light
        // before.
        return new ContextThemeWrapper(
                activity,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? android.R.style.Theme_DeviceDefault_DayNight
                        : android.R.style.Theme_DeviceDefault_Light);
    }

    private static void reportInputFault(int sessionId, int epoch, Throwable error) {
        // Nothing is reported without a session.
        if (sessionId <= 0) {
            return;
        }

        // Message is "Type: message", or the type alone if the message is null or empty.
        String type = error.getClass().getName();
        String message = error.getMessage() == null || error.getMessage().isEmpty()
                ? type : type + ": " + error.getMessage();
        // A failed send is only logged.
        try {
            sendRequiredMessage("OnNativeInputFault",
                    sessionId + "\u001f" + epoch + "\u001f" + message);
        } catch (Throwable reportFailure) {
            Log.e("UniText", "Native input fault reporting failed.", reportFailure);
        }
    }

    private static boolean reportsEdit(String type) {
        // OnKeyDown and OnTextAction are the only messages that do not report an edit.
        return !type.equals("OnKeyDown") && !type.equals("OnTextAction");
    }

    private static UniTextNativeInput requireCurrent() {
        UniTextNativeInput result = current();
        if (result != null) {
            return result;
        }
        Assertions.illegalState("UniText native input is not initialized.");
        return null;
    }

    private static String requireManagedPresenterId(String id) {
        // Unlike registration, no trimming: " chat" is rejected rather than normalized.
        if (id == null || id.isEmpty() || !id.equals(id.trim())) {
            Assertions.illegalArgument("Managed native field presenter ids must be nonempty and normalized.");
            return null;
        }
        return id;
    }

    private void requireQuiescedRelease() {
        // Release needs a frozen producer with its barrier sent; native mode also needs an empty
        // queue and no event in flight.
        if (!inputProducerFrozen || !quiesceBarrierDispatched) {
            Assertions.illegalState("An active input session must quiesce before release.");
            return;
        }
        if (!isNativeField) {
            return;
        }
        if (inFlightNativeEvent != null || !nativeOperations.isEmpty()) {
            Assertions.illegalState("A native input session cannot release with pending intents.");
        }
    }

    private static String resolveAutofillHint(int hint) {
        // Maps hint ids 1 to 13 to Android autofill hint strings; any other id is an argument
        // error.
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
                Assertions.illegalArgument("Unknown native autofill hint: " + hint);
                return null;
        }
    }

    /**
     * An unchanged visibility gives KBP_WILL_CHANGE. A change gives KBP_WILL_SHOW when the
     * keyboard became visible and KBP_WILL_HIDE when it was hidden.
     */
    private static int resolveKeyboardPhase(boolean wasVisible, boolean visible) {
        if (wasVisible == visible) {
            return KBP_WILL_CHANGE;
        }
        return visible ? KBP_WILL_SHOW : KBP_WILL_HIDE;
    }

    private static NativeFieldPresenter resolvePresenter(String id) {
        // "system" always resolves to the built-in presenter; other ids come from the registry.
        if (PRESENTER_SYSTEM.equals(id)) {
            return SYSTEM_PRESENTER;
        }
        NativeFieldPresenter presenter = NATIVE_FIELD_PRESENTERS.get(id);
        if (presenter != null) {
            return presenter;
        }
        Assertions.illegalArgument("Unknown native field presenter: " + id);
        return null;
    }

    public static boolean returnKeyCommits(int returnKey) {
        // Only the go, search, send and done return keys commit.
        return returnKey == RETURN_KEY_GO
                || returnKey == RETURN_KEY_SEARCH
                || returnKey == RETURN_KEY_SEND
                || returnKey == RETURN_KEY_DONE;
    }

    private void restartNativeFieldInput() {
        // Makes the IME drop its cached state and reconnect after text or semantics changed under
        // it.
        if (nativeField == null) return;
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.restartInput(nativeField);
    }

    private void restoreFrozenNativeSelection() {
        // Snaps the selection back to the frozen range, clamped to the current length, without
        // callbacks.
        if (nativeField == null) return;
        nativeField.suppressCallbacks = true;
        try {
            int length = nativeField.length();
            nativeField.setSelection(
                    clamp(frozenNativeSelectionStart, 0, length),
                    clamp(frozenNativeSelectionEnd, 0, length));
        } finally {
            nativeField.suppressCallbacks = false;
        }
    }

    private void restoreFrozenNativeState() {
        // Text is reset only when it differs, then the frozen selection is restored, all without
        // callbacks.
        if (nativeField == null || frozenNativeText == null) return;
        nativeField.suppressCallbacks = true;
        try {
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

    private void restoreNativeComposition(ReplicaInputConnection connection,
                                          String text, int cursorOffset) {
        // Rebuilds a composition lost before replay, with events suppressed, and places the caret
        // at the captured offset; composing "kan" at 4 with offset 2 puts the caret at 6.
        boolean oldSuppression = suppressNativeEvents;
        suppressNativeEvents = true;
        try {
            connection.applySetComposingText(text, 1);
            Editable editable = nativeField.getText();
            int composingStart = BaseInputConnection.getComposingSpanStart(editable);
            if (composingStart >= 0) {
                int cursor = clamp(composingStart + cursorOffset, composingStart,
                        Math.min(editable.length(), composingStart + text.length()));
                connection.applySetSelection(cursor, cursor);
            }
        } finally {
            suppressNativeEvents = oldSuppression;
        }
    }

    private void restoreSoftInputAdjust() {
        // Nothing to restore unless overridden; without an Activity the flag is only cleared.
        if (!softInputModeOverridden) {
            return;
        }
        if (activity == null) {
            softInputModeOverridden = false;
            return;
        }
        // Keep the state bits, put back the saved adjust bits.
        int state = activity.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        activity.getWindow().setSoftInputMode(state | savedAdjustMode);
        softInputModeOverridden = false;
    }

    private void resumeInputProducer() {
        // A frozen producer resumes only after its quiesce barrier went out; resuming clears
        // quiesce state and frozen text.
        if (inputProducerFrozen && !quiesceBarrierDispatched) {
            Assertions.illegalState("Input cannot resume before its quiesce barrier.");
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
        // Reuses the existing receiver for a new session: counters reset and the IME restarts to
        // read the new editor attributes.
        boolean shouldHideKeyboard = transparentShowKeyboard;
        receiver.rebind(sessionId, epoch, inputTypeFlags, imeActionFlags);
        transparentSessionId = sessionId;
        transparentEpoch = epoch;
        transparentRevision = 0;
        transparentEditRevision = 0;
        contextRestartPending = false;
        transparentInputConnection = null;
        transparentShowKeyboard = showKeyboard;
        resumeInputProducer();
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.restartInput(receiver);
        }
        // The keyboard shows if asked, or is hidden if the previous session had asked for it.
        if (showKeyboard) {
            showSoftInput(receiver);
        } else if (shouldHideKeyboard) {
            hideSoftInput(receiver);
        }
    }

    private void runImeControlKick(final View view) {
        // Briefly shows a 1x1 non-touchable dialog to pulse window focus, then refocuses the view.
        if (imeControlKick != null || activity == null || activity.isFinishing()) return;
        Log.i("UniText", "Ime control kick: pulsing window focus");
        // The dialog takes window focus without touch or dimming; after 200 ms it is dismissed and
        // the view refocused if still active.
        final Dialog kick = new Dialog(activity);
        kick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = kick.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(1, 1);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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
                    kick.dismiss();
                } catch (RuntimeException ignored) {
                }
                if (view == activeView) {
                    view.requestFocus();
                }
            }
        }, KEYBOARD_KICK_HOLD_MS);
    }

    private void runInputTransaction(int sessionId, boolean permitActivityRebind, final Runnable action) {
        // On the UI thread the action runs inline; rebind-permitting transactions are rejected
        // there while a rebind is pending, rather than deferred.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (permitActivityRebind && activityRebindPending) {
                Assertions.illegalState("An input transaction cannot run on the Android main thread while the Activity is rebinding.");
                return;
            }
            action.run();
            return;
        }
        // Off the UI thread, the caller blocks on a latch until the action ends; a failure is
        // captured and rethrown on the caller's thread.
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
        // Rebind-permitting transactions wait behind a pending rebind; if their session is aborted
        // meanwhile, the cancellation releases the caller with an abort failure.
        if (permitActivityRebind) {
            runWhenActivityReady(sessionId, transaction, new Runnable() {
                @Override public void run() {
                    Throwable abort = new IllegalStateException(
                            "The input transaction was aborted during Activity rebind.");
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
                Assertions.illegalState("Unity has no active Activity.");
                return;
            }
            currentActivity.runOnUiThread(transaction);
        }

        // Interrupts are remembered and restored after the wait, so the caller never returns
        // before the action ends.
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

        Throwable error = failure.get();
        if (error != null) {
            throw propagate(error);
        }
    }

    private void runWhenActivityReady(final int sessionId, final Runnable action,
                                      final Runnable cancellation) {
        // Falls back to Unity's current Activity when none is bound yet.
        Activity currentActivity = activity;
        if (currentActivity == null) {
            currentActivity = UnityPlayer.currentActivity;
        }
        if (currentActivity == null) {
            Assertions.illegalState("Unity has no active Activity.");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Checked on the UI thread, so it sees the rebind state in order with the rebind
                // itself.
                if (!activityRebindPending) {
                    action.run();
                } else {
                    // A session-less action joins the current deferred session, so aborting that
                    // session also drops it.
                    if (sessionId != 0) deferredActivitySessionId = sessionId;
                    deferredActivityActions.addLast(new DeferredActivityAction(
                            sessionId != 0 ? sessionId : deferredActivitySessionId,
                            action, cancellation));
                }
            }
        });
    }

    private void sendKeyboardEvent(int phase, int x, int y,
                                   int width, int height,
                                   float durationSec, int easing,
                                   float progress, boolean animated) {
        // The shared builder is reset before each message. The duration is sent in milliseconds
        // and the progress scaled by 10000. For example, 1.25 s gives 1250 and 0.5 gives 5000.
        StringBuilder sb = msgBuilder;
        sb.setLength(0);
        sendMessage("OnKeyboardEvent", sb
                .append(phase).append(FIELD_SEPARATOR)
                .append(x).append(FIELD_SEPARATOR)
                .append(y).append(FIELD_SEPARATOR)
                .append(width).append(FIELD_SEPARATOR)
                .append(height).append(FIELD_SEPARATOR)
                .append(Math.round(durationSec * 1000f)).append(FIELD_SEPARATOR)
                .append(easing).append(FIELD_SEPARATOR)
                .append(Math.round(progress * 10000f)).append(FIELD_SEPARATOR)
                .append(animated ? 1 : 0).toString());
    }

    private static void sendMessage(String method, String payload) {
        // Best effort: failures are logged, unlike sendRequiredMessage, which lets them propagate.
        try {
            UnityPlayer.UnitySendMessage(RECEIVER, method,
                    payload != null ? payload : "");
        } catch (Exception e) {
            Log.w("UniText", "sendMessage failed: " + method, e);
        }
    }

    private void sendNativeAction(String action, int modifiers) {
        // Actions carry the action name as text and the modifier bits separately; cursor -1 means
        // no cursor.
        NativeFieldEvent event = new NativeFieldEvent(EVENT_ACTION, 0, 0, 0, 0, 0, -1, action);
        event.modifiers = modifiers;
        enqueueNativeEvent(event);
    }

    private void sendNativeBarrier(int requestId) {
        // The barrier carries the quiesce request id for Unity to match.
        enqueueNativeEvent(new NativeFieldEvent(EVENT_QUIESCED, 0, 0, 0, 0, 0, -1, null, requestId));
    }

    private void sendNativeComposition(int phase, int start, int length, String text, int cursor) {
        enqueueNativeEvent(new NativeFieldEvent(EVENT_COMPOSITION, phase, start, length, 0, 0, cursor, text));
    }

    private void sendNativeEdit(int start, int length, String text, int selectionStart, int selectionEnd) {
        enqueueNativeEvent(new NativeFieldEvent(EVENT_EDIT, 0, start, length, selectionStart, selectionEnd, -1, text));
    }

    private void sendNativeSelection(int anchor, int active) {
        enqueueNativeEvent(new NativeFieldEvent(EVENT_SELECTION, 0, 0, 0, anchor, active, -1, null));
    }

    private static void sendRequiredMessage(String method, String payload) {
        UnityPlayer.UnitySendMessage(RECEIVER, method,
                payload != null ? payload : "");
    }

    private static boolean sendTransparentMessage(int sessionId, int epoch, String type, String payload) {
        // Returns false when the session is stale or frozen; emitTransparentMessage is the strict
        // form used while quiescing.
        UniTextNativeInput current = instance;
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
        // Posted without a session, so a pending rebind defers it.
        final UniTextNativeInput self = requireCurrent();
        self.runWhenActivityReady(new Runnable() {
            @Override public void run() { self.setInputFieldRectInternal(unityX, unityY, unityW, unityH); }
        });
    }

    private void setInputFieldRectInternal(float unityX, float unityY, float unityW, float unityH) {
        // The rect is stored first, so it survives until the overlay can use it.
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
        // Not a blocking transaction: the context is applied later on the UI thread.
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
        // Only a transparent session with its receiver active takes contexts.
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
        // Selection moves from document to window offsets; window 100 and selection 105..108 in a
        // 20-character text give 5..8.
        int start = clamp(selStart - windowStart, 0, text.length());
        int end = clamp(selEnd - windowStart, 0, text.length());
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same text: only the selection moves and the IME is told. Otherwise the text is replaced
        // and the IME restarts or gets the new state.
        if (!restart && unchanged) {
            Selection.setSelection(editable, start, end);
            UniTextInputConnection connection = transparentInputConnection;
            if (connection != null) {
                connection.reportEditableState();
            }
        } else {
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
        // Presentation and presenter are validated on the calling thread, before any UI work.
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
            Assertions.illegalArgument("sessionId must be positive.");
            return;
        }
        if (producerEpoch <= 0) {
            Assertions.illegalArgument("producerEpoch must be positive.");
            return;
        }
        if (initialAuthorityRevision <= 0) {
            Assertions.illegalArgument("initialAuthorityRevision must be positive.");
            return;
        }
        View previousRoot = activeView;
        // A replacement for the same quiesced native session keeps its revision numbering so
        // acknowledgements stay ordered.
        boolean continuesNativeEdit =
                previousRoot != null
                        && isNativeField
                        && nativeSessionId == sessionId
                        && inputProducerFrozen
                        && quiesceBarrierDispatched;
        // Replacing any active view requires a completed quiesce first.
        if (previousRoot != null) {
            requireQuiescedRelease();
        }
        if (continuesNativeEdit
                && initialAuthorityRevision < authorityRevision) {
            Assertions.illegalState("A replacement native field cannot move authority backwards.");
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
        // The new field is built and attached before the old one is torn down, so a failure leaves
        // the previous session in place.
        ReplicaEditText field = new ReplicaEditText(replicaContext(), this);
        field.suppressCallbacks = true;
        String initialText = text != null ? text : "";
        // The initial selection must lie within the text, so 0..6 on "hello" is rejected.
        if (selectionStart < 0
                || selectionEnd < 0
                || selectionStart > initialText.length()
                || selectionEnd > initialText.length()) {
            Assertions.illegalArgument("The initial native field selection is outside its text.");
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
        // The field docks at the current keyboard height.
        int currentKeyboardHeight = keyboardHeight;
        ensureRootContainer();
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
        // Tearing down the old view clears all producer state, so the new session's fields are set
        // after it.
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
        // The initial text is the mapping base Unity and the replica share.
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
        // Read-only fields open without a keyboard.
        if (!readOnly) showSoftInput(field);
    }

    private void showSoftInput(View target) {
        // Focus first, then retries until the keyboard shows or attempts run out.
        target.requestFocus();
        new SoftKeyboardRequest(target).schedule();
    }

    private void showTransparentInternal(
            int sessionId, int epoch, int inputType, int imeAction, boolean showKeyboard)
    {
        if (sessionId <= 0) { Assertions.illegalArgument("sessionId must be positive."); return; }
        if (epoch <= 0) { Assertions.illegalArgument("epoch must be positive."); return; }
        if (activeView != null) requireQuiescedRelease();

        // The mirror is kept when resuming the same session on the active receiver, else cleared.
        boolean receiverActive = activeView instanceof KeyReceiverView;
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

        // A rect Unity sent before this call outlives the teardown of the previous view.
        boolean rectPending = hasPendingRect;
        hideInternal();
        hasPendingRect = rectPending;
        View root = new KeyReceiverView(
            activity, this, sessionId, epoch, inputType, imeAction, sharedEditable);
        ensureRootContainer();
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
        if (keyboardProbe != null) return;

        // An overlap above 150 dp counts as a visible keyboard; at density 2.75 the threshold is
        // 412 px.
        int threshold = (int)(
            activity.getResources().getDisplayMetrics().density * 150);

        final View probeView = new View(activity);
        keyboardProbeView = probeView;
        // A zero-width, full-height popup with ADJUST_RESIZE is resized by the IME, so its visible
        // frame shows where the keyboard begins.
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
        // Shown after a post because the decor needs a window token; a probe replaced in the
        // meantime is not shown.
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
        // Installed once; DISPATCH_MODE_STOP keeps the animation from reaching child views.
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
                // Non-IME animations are ignored; for the IME, the dock animation stops and
                // pre-animation visibility is noted.
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0)
                    return;
                imeAnimationActive = true;
                cancelDockedFieldAnimation();
                WindowInsets root = target.getRootWindowInsets();
                if (root == null) {
                    preAnimationImeVisible = false;
                    return;
                }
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
                // Reports the target height with duration and easing, so Unity can animate in
                // step.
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
                // Only KBP_WILL_SHOW marks the keyboard visible at start. Other phases leave
                // keyboardVisible alone until onEnd.
                if (phase == KBP_WILL_SHOW) {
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
                // Only the first IME animation in the list is reported per frame, and the docked
                // field follows its height.
                for (WindowInsetsAnimation a : list) {
                    if ((a.getTypeMask() & WindowInsets.Type.ime()) == 0) continue;

                    Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                    int bottomInsetPx = UnityCoords.heightBelowWindowInset(activity, imeInsets.bottom);
                    float fraction = a.getInterpolatedFraction();
                    float durationSec = a.getDurationMillis() / 1000f;
                    int easing = mapInterpolatorToEasing(a.getInterpolator());
                    int nativeWidth = UnityCoords.viewWidth(activity);

                    sendKeyboardEvent(KBP_PROGRESS, 0, 0,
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
                // Ending visible below fraction 1 counts as a cancelled show; at 1, as a completed
                // one.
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

                // The final event is KBP_DID_SHOW when the IME ended visible and KBP_DID_HIDE
                // when hidden, with zero duration and zero fraction.
                int eventKind = postVisible
                    ? KBP_DID_SHOW : KBP_DID_HIDE;
                sendKeyboardEvent(eventKind, 0, 0,
                    UnityCoords.viewWidth(activity), postBottom,
                    0f, KBE_EASE_IN_OUT, 0f, true);
                imeAnimationActive = false;
                keyboardVisible = postVisible;
                keyboardHeight = postBottom;
                anchorDockedField(postBottom);
            }
        };

        // Outside animations, insets reach handleAppliedImeInsets through the apply listener,
        // which then defers to the view's default handling.
        contentView.setWindowInsetsAnimationCallback(callback);
        insetsAnimationHost = target;
        insetsAnimationCallback = callback;

        contentView.setOnApplyWindowInsetsListener(
            new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    handleAppliedImeInsets(insets);
                    return v.onApplyWindowInsets(insets);
                }
            });
        contentView.requestApplyInsets();
    }

    private boolean stateClaimsImeVisible(View target) {
        // True when the root window insets report the IME visible.
        WindowInsets root = target.getRootWindowInsets();
        return root != null
            && root.isVisible(WindowInsets.Type.ime());
    }

    private void stopKeyboardListener() {
        // The legacy probe is always torn down; its fields are null when it never started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            stopKeyboardListenerR();
        }
        stopKeyboardListenerLegacy();
    }

    private void stopKeyboardListenerLegacy() {
        if (layoutListener != null && keyboardProbeView != null) {
            ViewTreeObserver vto = keyboardProbeView.getViewTreeObserver();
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
            insetsAnimationHost.setWindowInsetsAnimationCallback(null);
            insetsAnimationHost.setOnApplyWindowInsetsListener(null);
            insetsAnimationHost = null;
        }
        insetsAnimationCallback = null;
        imeAnimationActive = false;
    }

    private void terminateActiveInput(Throwable failure) {
        // Session and epoch are read before abort clears them, so the fault names the lost
        // session.
        int failedSessionId = activeSessionId();
        int failedEpoch = isNativeField ? nativeProducerEpoch : transparentEpoch;
        Log.e("UniText", "Native input transport failed.", failure);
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
        // Each cleanup step is isolated so one failure skips none of the rest; state is then reset
        // and the fault reported.
        Log.e("UniText", "Native input Activity rebind failed.", failure);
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
        // Remaining deferred transactions are cancelled, releasing callers blocked on them.
        while (!deferredActivityActions.isEmpty())
            deferredActivityActions.removeFirst().cancel();
        clearRebindAttachListener();
        // The failed Activity stays bound.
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

    private void updateNativeFieldInternal(
        int sessionId,
        int authorityRevision,
        int inputType,
        int imeOptions,
        int returnKey,
        boolean wraps,
        boolean acceptsNewlines,
        boolean readOnly,
        boolean copyAllowed,
        boolean passwordMode,
        int autofillHint,
        NativeFieldPresenter presenter,
        NativeFieldPresentation presentation
    ) {
        if (!isNativeField || nativeSessionId != sessionId || nativeField == null) {
            Assertions.illegalState(
                "Update requires the exact active native field session."
            );
            return;
        }
        // Authority may stay equal but never go backwards.
        if (authorityRevision < this.authorityRevision) {
            Assertions.illegalState(
                "A native field update cannot move authority backwards."
            );
            return;
        }
        // A presenter change needs a full replacement through showKeyboardNativeField.
        if (presenter != nativeFieldPresenter) {
            Assertions.illegalArgument(
                "Changing a native field presenter requires replacement."
            );
            return;
        }

        NativeFieldContext previous = nativeFieldContext;
        // Copy and autofill changes alone build a new context but do not count toward
        // semanticsDiffer, which restarts the IME.
        boolean becameEditable = previous.readOnly && !readOnly;
        boolean semanticsDiffer = inputType != previous.inputType
            || imeOptions != previous.imeOptions
            || returnKey != previous.returnKey
            || wraps != previous.wraps
            || acceptsNewlines != previous.acceptsNewlines
            || readOnly != previous.readOnly
            || passwordMode != previous.passwordMode;
        NativeFieldContext context;
        if (
            !semanticsDiffer
            && copyAllowed == previous.copyAllowed
            && autofillHint == previous.autofillHint
        ) {
            context = previous;
        } else {
            context = new NativeFieldContext(
                this,
                sessionId,
                inputType,
                imeOptions,
                autofillHint,
                wraps,
                acceptsNewlines,
                returnKey,
                readOnly,
                copyAllowed,
                passwordMode
            );
        }

        // Snapshot with text; after the presenter update, semantics are reconfigured against it.
        ReplicaState state = new ReplicaState(nativeField);
        boolean previousSuppress = nativeField.suppressCallbacks;
        nativeField.suppressCallbacks = true;
        boolean semanticsChanged;
        boolean layoutChanged;
        try {
            nativeField.beginPresenterMutationCapture(state);
            try {
                nativeFieldPresenter.update(
                    nativeFieldRoot,
                    nativeField,
                    context,
                    presentation
                );
            } finally {
                nativeField.endPresenterMutationCapture(state);
            }
            if (
                nativeFieldRoot.getParent() != rootContainer
                || !containsView(nativeFieldRoot, nativeField)
            ) {
                throw new IllegalStateException(
                    "A native field presenter changed the presented view hierarchy."
                );
            }
            ReplicaEditText field = nativeField;
            semanticsChanged = field.configureSemantics(
                inputType,
                imeOptions,
                wraps,
                acceptsNewlines,
                returnKey,
                readOnly,
                copyAllowed,
                passwordMode,
                autofillHint,
                state,
                field.getTypeface()
            );
            layoutChanged = layoutPresentedField(
                nativeFieldPresenter,
                nativeFieldRoot,
                nativeField,
                keyboardHeight
            );
        } catch (Throwable failure) {
            // Put the previous semantics back before the failure propagates.
            try {
                nativeField.configureSemantics(
                    previous.inputType,
                    previous.imeOptions,
                    previous.wraps,
                    previous.acceptsNewlines,
                    previous.returnKey,
                    previous.readOnly,
                    previous.copyAllowed,
                    previous.passwordMode,
                    previous.autofillHint,
                    state,
                    state.typeface
                );
            } catch (Throwable restoreFailure) {
                Log.e(
                    "UniText",
                    "Native field semantic restoration failed.",
                    restoreFailure
                );
            }
            throw propagate(failure);
        } finally {
            nativeField.suppressCallbacks = previousSuppress;
        }

        nativeFieldContext = context;
        this.authorityRevision = authorityRevision;
        nativeFieldPresentation = presentation;
        // The docked bottom follows the current keyboard height.
        dockedFieldBottom = keyboardHeight;
        // Any semantic, repair or layout change makes the IME reconnect.
        if (semanticsDiffer || semanticsChanged || layoutChanged) {
            restartNativeFieldInput();
        }
        if (becameEditable) {
            showSoftInput(nativeField);
        }
    }

    private void runWhenActivityReady(int sessionId, Runnable action) {
        // Overloads without a cancellation, and without a session for rect and context updates.
        runWhenActivityReady(sessionId, action, null);
    }

    private void runWhenActivityReady(Runnable action) {
        runWhenActivityReady(0, action, null);
    }

    public static final class NativeFieldEvent {
        /**
         * requestId is used only by barriers, revision is set at dispatch, and modifiers only by
         * actions.
         */
        private final int kind;
        private final int phase;
        private final int start;
        private final int length;
        private final int selectionStart;
        private final int selectionEnd;
        private final int cursor;
        private final String text;
        private final int requestId;
        private int revision;
        private int modifiers;

        private NativeFieldEvent(
            int kind,
            int phase,
            int start,
            int length,
            int selectionStart,
            int selectionEnd,
            int cursor,
            String text,
            int requestId
        ) {
            this.kind = kind;
            this.phase = phase;
            this.start = start;
            this.length = length;
            this.selectionStart = selectionStart;
            this.selectionEnd = selectionEnd;
            this.cursor = cursor;
            this.text = text != null ? text : "";
            this.requestId = requestId;
        }

        private boolean requiresAcknowledgement() {
            // Every kind except the quiesced barrier needs an acknowledgement.
            return kind != EVENT_QUIESCED;
        }

        private NativeFieldEvent(
            int kind,
            int phase,
            int start,
            int length,
            int selectionStart,
            int selectionEnd,
            int cursor,
            String text
        ) {
            this(
                kind,
                phase,
                start,
                length,
                selectionStart,
                selectionEnd,
                cursor,
                text,
                0
            );
        }
    }

    public static final class ReplicaOperation {
        /**
         * Kinds of replica operation: IME calls, actions, edits and selections the field applied
         * itself, and quiesce.
         */
        private static final int SET_COMPOSING_TEXT = 0;
        private static final int SET_COMPOSING_REGION = 1;
        private static final int COMMIT_TEXT = 2;
        private static final int FINISH_COMPOSING = 3;
        private static final int DELETE_SURROUNDING = 4;
        private static final int SET_SELECTION = 5;
        private static final int ACTION = 6;
        private static final int RAW_EDIT = 7;
        private static final int APPLIED_SELECTION = 8;
        private static final int QUIESCE = 9;
        private static final int DELETE_SURROUNDING_CODE_POINTS = 10;

        /**
         * first and second mean, per kind: cursor position, region or selection bounds, delete
         * counts, action modifiers, or disposition and request id.
         */
        private final int kind;
        private final int first;
        private final int second;
        private final String text;
        private final ArrayDeque<NativeFieldEvent> events =
            new ArrayDeque<>();
        /**
         * Base state captured when queued behind others; replay maps positions from it.
         */
        private String baseText;
        private int baseSelectionStart;
        private int baseSelectionEnd;
        private String baseCompositionText;
        private int baseCompositionCursor;
        /**
         * Result returned to the IME.
         */
        private boolean handled;

        private ReplicaOperation(
            int kind,
            int first,
            int second,
            String text
        ) {
            this.kind = kind;
            this.first = first;
            this.second = second;
            this.text = text != null ? text : "";
        }

        private void apply(
            UniTextNativeInput host,
            ReplicaInputConnection connection,
            boolean map
        ) {
            ReplicaEditText field = host.nativeField;
            if (field == null) {
                Assertions.illegalState(
                    "A native field operation has no active replica."
                );
                return;
            }

            if (kind == QUIESCE) {
                // When the replica lost the composition since it was captured, that composition is
                // restored first. A commit or cancel disposition in first then acts on what the IME
                // saw. Any other value of first leaves the composition alone.
                if (
                    map
                    && baseCompositionText != null
                    && !field.compositionActive
                ) {
                    if (connection == null) {
                        Assertions.illegalState(
                            "A queued quiesce has no InputConnection."
                        );
                        return;
                    }
                    host.restoreNativeComposition(
                        connection,
                        baseCompositionText,
                        baseCompositionCursor
                    );
                }
                if (first == COMPOSITION_COMMIT && field.compositionActive) {
                    field.commitActiveComposition();
                } else if (first == COMPOSITION_CANCEL && field.compositionActive) {
                    field.applyCompositionCancel();
                }
                // The barrier is the last event of this operation.
                host.sendNativeBarrier(second);
                handled = true;
                return;
            }

            // On replay a lost composition is restored first, so the commit applyAction performs
            // reaches Unity in order.
            if (kind == ACTION) {
                if (
                    map
                    && baseCompositionText != null
                    && !field.compositionActive
                ) {
                    if (connection == null) {
                        Assertions.illegalState(
                            "A queued action has no InputConnection."
                        );
                        return;
                    }
                    host.restoreNativeComposition(
                        connection,
                        baseCompositionText,
                        baseCompositionCursor
                    );
                }
                field.applyAction(text, first);
                handled = true;
                return;
            }

            // A raw edit already happened on the field, so only replay reapplies it, mapped from
            // its base onto the current text.
            if (kind == RAW_EDIT) {
                handled = true;
                if (!map) {
                    return;
                }

                // With base "abcd" and current "xxabcd", the shared suffix maps 2 to 4 and 3 to 5.
                int mappedStart = mapPosition(
                    baseText,
                    field.getText(),
                    first,
                    baseSelectionEnd,
                    field.getSelectionEndSafe()
                );
                int mappedEnd = mapPosition(
                    baseText,
                    field.getText(),
                    first + second,
                    baseSelectionEnd,
                    field.getSelectionEndSafe()
                );
                int start = clamp(mappedStart, 0, field.length());
                int end = clamp(mappedEnd, start, field.length());

                field.suppressCallbacks = true;
                try {
                    field.getText().replace(start, end, text);
                    field.setSelection(clamp(
                        start + text.length(),
                        0,
                        field.length()
                    ));
                } finally {
                    field.suppressCallbacks = false;
                }
                host.sendNativeEdit(
                    start,
                    end - start,
                    text,
                    field.getSelectionStartSafe(),
                    field.getSelectionEndSafe()
                );
                return;
            }

            // An applied selection already happened, so only replay reapplies it with mapped
            // bounds.
            if (kind == APPLIED_SELECTION) {
                handled = true;
                if (!map) {
                    return;
                }

                int mappedStart = mapPosition(
                    baseText,
                    field.getText(),
                    first,
                    baseSelectionEnd,
                    field.getSelectionEndSafe()
                );
                int mappedEnd = mapPosition(
                    baseText,
                    field.getText(),
                    second,
                    baseSelectionEnd,
                    field.getSelectionEndSafe()
                );
                field.suppressCallbacks = true;
                try {
                    field.setSelection(
                        clamp(mappedStart, 0, field.length()),
                        clamp(mappedEnd, 0, field.length())
                    );
                } finally {
                    field.suppressCallbacks = false;
                }
                host.sendNativeSelection(
                    field.getSelectionStartSafe(),
                    field.getSelectionEndSafe()
                );
                return;
            }

            // Remaining kinds go through the replica's connection.
            if (connection == null) {
                Assertions.illegalState(
                    "A queued IME operation has no InputConnection."
                );
                return;
            }
            // On replay a lost composition is restored before kinds that rely on it; composing and
            // commit calls create or replace it themselves.
            if (
                map
                && baseCompositionText != null
                && !field.compositionActive
                && kind != SET_COMPOSING_TEXT
                && kind != SET_COMPOSING_REGION
                && kind != COMMIT_TEXT
            ) {
                host.restoreNativeComposition(
                    connection,
                    baseCompositionText,
                    baseCompositionCursor
                );
            }

            switch (kind) {
                case SET_COMPOSING_TEXT:
                    handled = connection.applySetComposingText(
                        text,
                        first
                    );
                    break;
                case SET_COMPOSING_REGION:
                    int start = first;
                    int end = second;
                    if (map) {
                        start = mapPosition(
                            baseText,
                            field.getText(),
                            first,
                            baseSelectionEnd,
                            field.getSelectionEndSafe()
                        );
                        end = mapPosition(
                            baseText,
                            field.getText(),
                            second,
                            baseSelectionEnd,
                            field.getSelectionEndSafe()
                        );
                    }
                    handled = connection.applySetComposingRegion(
                        start,
                        end
                    );
                    break;
                case COMMIT_TEXT:
                    handled = connection.applyCommitText(
                        text,
                        first
                    );
                    break;
                case FINISH_COMPOSING:
                    handled = connection.applyFinishComposingText();
                    break;
                case DELETE_SURROUNDING:
                    handled = connection.applyDeleteSurroundingText(
                        first,
                        second
                    );
                    break;
                case SET_SELECTION:
                    int selectionStart = first;
                    int selectionEnd = second;
                    if (map) {
                        selectionStart = mapPosition(
                            baseText,
                            field.getText(),
                            first,
                            baseSelectionEnd,
                            field.getSelectionEndSafe()
                        );
                        selectionEnd = mapPosition(
                            baseText,
                            field.getText(),
                            second,
                            baseSelectionEnd,
                            field.getSelectionEndSafe()
                        );
                    }
                    handled = connection.applySetSelection(
                        selectionStart,
                        selectionEnd
                    );
                    break;
                case DELETE_SURROUNDING_CODE_POINTS:
                    handled = connection
                        .applyDeleteSurroundingTextInCodePoints(
                            first,
                            second
                        );
                    break;
                default:
                    throw new IllegalArgumentException("Unknown native field operation kind: " + kind);
            }
        }

        private void captureCompositionBase(ReplicaEditText field) {
            // Records composing text and caret offset; span 4..7 with caret 6 stores offset 2.
            if (!field.compositionActive) {
                return;
            }

            Editable text = field.getText();
            int start = BaseInputConnection.getComposingSpanStart(text);
            int end = BaseInputConnection.getComposingSpanEnd(text);
            if (start < 0 || end < start) {
                return;
            }

            baseCompositionText = text.subSequence(start, end).toString();
            baseCompositionCursor = clamp(
                field.getSelectionEndSafe() - start,
                0,
                baseCompositionText.length()
            );
        }

        private void captureMappingBase(
            UniTextNativeInput host,
            ReplicaEditText field
        ) {
            // Only position-bearing kinds need a base.
            if (!needsPositionMapping()) {
                return;
            }
            baseText = host.captureNativeMappingText(field.getText());
            baseSelectionStart = field.getSelectionStartSafe();
            baseSelectionEnd = field.getSelectionEndSafe();
        }

        // Maps a position in the base text onto the current text using their
        // common prefix and suffix; positions inside the changed middle follow
        // the selection end.
        private static int mapPosition(
            String baseText,
            CharSequence currentText,
            int position,
            int baseSelectionEnd,
            int currentSelectionEnd
        ) {
            if (baseText == null) {
                return clamp(position, 0, currentText.length());
            }

            int baseLength = baseText.length();
            int currentLength = currentText.length();
            int clamped = clamp(position, 0, baseLength);
            int commonLength = Math.min(baseLength, currentLength);
            int prefix = 0;
            while (
                prefix < commonLength
                && baseText.charAt(prefix) == currentText.charAt(prefix)
            ) {
                prefix += 1;
            }

            int suffix = 0;
            while (
                suffix < commonLength - prefix
                && baseText.charAt(baseLength - suffix - 1)
                    == currentText.charAt(currentLength - suffix - 1)
            ) {
                suffix += 1;
            }

            // For base "hello" and current "help me", prefix is 3 and suffix 0: 2 stays 2, 5 maps
            // to 7, and 4 follows the selection end.
            if (clamped <= prefix) {
                return clamped;
            }
            if (clamped >= baseLength - suffix) {
                return currentLength - (baseLength - clamped);
            }

            return clamp(
                currentSelectionEnd + clamped - baseSelectionEnd,
                prefix,
                currentLength - suffix
            );
        }

        private boolean needsPositionMapping() {
            // Kinds whose positions refer to an older text.
            return kind == SET_COMPOSING_REGION
                || kind == SET_SELECTION
                || kind == RAW_EDIT
                || kind == APPLIED_SELECTION;
        }
    }
    public static class UniTextInputConnection extends BaseInputConnection {
        private final View targetView;
        private final Editable editable;
        private final int sessionId;
        private final int epoch;
        /**
         * batchDepth defers reports until the outermost batch ends; the monitor request gets
         * extracted text updates.
         */
        private int batchDepth;
        private boolean selectionReportPending;
        private ExtractedTextRequest extractMonitorRequest;

        public UniTextInputConnection(
            View targetView,
            Editable editable,
            int sessionId,
            int epoch
        ) {
            // fullEditor true, so the base class edits getEditable() directly.
            super(targetView, true);
            this.targetView = targetView;
            this.editable = editable;
            this.sessionId = sessionId;
            this.epoch = epoch;
        }

        private static ExtractedText buildExtractedText(Editable editable) {
            // Always the full text from offset 0, with no partial range; negative selections
            // become 0.
            ExtractedText extracted = new ExtractedText();
            extracted.text = editable.toString();
            extracted.startOffset = 0;
            extracted.partialStartOffset = -1;
            extracted.partialEndOffset = -1;
            extracted.selectionStart = Math.max(
                0,
                Selection.getSelectionStart(editable)
            );
            extracted.selectionEnd = Math.max(
                0,
                Selection.getSelectionEnd(editable)
            );
            return extracted;
        }

        private boolean canProduce() {
            // Stale or frozen connections produce nothing.
            return isCurrent() && !instance.inputProducerFrozen;
        }

        private boolean deleteHardwareComposition(
            Editable editable,
            boolean mutationStarted
        ) {
            // Deletes within the composition only: a collapsed caret removes one code point
            // backwards or forwards, never past its edges, so caret 2 in composing 2..6 with DEL
            // removes nothing.
            int composingStart = BaseInputConnection.getComposingSpanStart(
                editable
            );
            int composingEnd = BaseInputConnection.getComposingSpanEnd(
                editable
            );
            int selectionStart = clamp(
                Selection.getSelectionStart(editable),
                composingStart,
                composingEnd
            );
            int selectionEnd = clamp(
                Selection.getSelectionEnd(editable),
                composingStart,
                composingEnd
            );
            int editStart = Math.min(selectionStart, selectionEnd);
            int editEnd = Math.max(selectionStart, selectionEnd);

            if (editStart == editEnd) {
                if (mutationStarted && editStart > composingStart) {
                    editStart = Character.offsetByCodePoints(
                        editable,
                        editStart,
                        -1
                    );
                } else if (!mutationStarted && editEnd < composingEnd) {
                    editEnd = Character.offsetByCodePoints(
                        editable,
                        editEnd,
                        1
                    );
                }
            }
            if (editStart < editEnd) {
                editable.delete(editStart, editEnd);
                Selection.setSelection(
                    editable,
                    editStart
                );
            }

            reportEditableState();
            reportCompositionMutation(editable, true);
            return true;
        }

        private boolean deleteText(int beforeLength, int afterLength) {
            // A null editable counts as handled.
            Editable editable = getEditable();
            if (editable == null) {
                return true;
            }

            int oldLength = editable.length();
            int selectionStart = clamp(
                Selection.getSelectionStart(editable),
                0,
                oldLength
            );
            int selectionEnd = clamp(
                Selection.getSelectionEnd(editable),
                0,
                oldLength
            );
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            // Expected range the IME asked for; caret 5, 2 before and 1 after in 10 characters
            // give 3..6.
            int expectedStart = Math.max(0, start - beforeLength);
            int expectedEnd = Math.min(
                oldLength,
                end + afterLength
            );
            boolean compositionActive = hasComposingSpan(editable);
            boolean result = super.deleteSurroundingText(
                beforeLength,
                afterLength
            );
            reportEditableState();
            // Outside a composition the report comes from lengths: old 10, range 3..6 and new 7
            // leave 0 characters there, so 3 at 3 are reported replaced by empty text.
            if (!reportCompositionMutation(editable, compositionActive)) {
                int removedLength = editable.length() - (
                    oldLength - (expectedEnd - expectedStart)
                );
                // A negative or overlong count means the IME changed text outside the range.
                if (
                    removedLength < 0
                    || expectedStart + removedLength > editable.length()
                ) {
                    Assertions.illegalState(
                        "The IME mutated text outside its surrounding range."
                    );
                    return false;
                }
                if (removedLength != expectedEnd - expectedStart) {
                    sendTextReplacement(
                        expectedStart,
                        expectedEnd - expectedStart,
                        editable.subSequence(
                            expectedStart,
                            expectedStart + removedLength
                        ).toString()
                    );
                }
            }
            return result;
        }

        private String extractClauseInfo(CharSequence text) {
            // Builds "start,end,selected" triples joined by ";" relative to the composition; plain
            // text or no clause spans give one unselected clause, "0,5,0" for 5 characters.
            if (instance == null) {
                return "";
            }

            StringBuilder clauseInfo = instance.clauseBuilder;
            clauseInfo.setLength(0);
            if (!(text instanceof Spanned)) {
                if (text.length() > 0) {
                    clauseInfo.append('0');
                    clauseInfo.append(',');
                    clauseInfo.append(text.length());
                    clauseInfo.append(',');
                    clauseInfo.append('0');
                }
                return clauseInfo.toString();
            }

            Spanned spanned = (Spanned) text;
            UnderlineSpan[] underlines = spanned.getSpans(
                0,
                text.length(),
                UnderlineSpan.class
            );
            BackgroundColorSpan[] backgrounds = spanned.getSpans(
                0,
                text.length(),
                BackgroundColorSpan.class
            );

            boolean hasClauses = (
                underlines.length > 0
                || backgrounds.length > 0
            );
            if (!hasClauses) {
                if (text.length() > 0) {
                    clauseInfo.append('0');
                    clauseInfo.append(',');
                    clauseInfo.append(text.length());
                    clauseInfo.append(',');
                    clauseInfo.append('0');
                }
                return clauseInfo.toString();
            }

            // Underlines define clauses when present, selected if a background covers them;
            // otherwise each background span is a selected clause.
            if (underlines.length > 0) {
                boolean first = true;
                for (UnderlineSpan underline : underlines) {
                    int start = spanned.getSpanStart(underline);
                    int end = spanned.getSpanEnd(underline);
                    if (start >= end) {
                        continue;
                    }

                    // A clause covered by a background span is the selected one.
                    boolean selected = false;
                    for (BackgroundColorSpan background : backgrounds) {
                        int backgroundStart = spanned.getSpanStart(background);
                        int backgroundEnd = spanned.getSpanEnd(background);
                        if (backgroundStart <= start && backgroundEnd >= end) {
                            selected = true;
                            break;
                        }
                    }

                    if (!first) {
                        clauseInfo.append(';');
                    }
                    clauseInfo.append(start);
                    clauseInfo.append(',');
                    clauseInfo.append(end);
                    clauseInfo.append(',');
                    clauseInfo.append(selected ? '1' : '0');
                    first = false;
                }
            } else {
                boolean first = true;
                for (BackgroundColorSpan background : backgrounds) {
                    int start = spanned.getSpanStart(background);
                    int end = spanned.getSpanEnd(background);
                    if (start >= end) {
                        continue;
                    }
                    if (!first) {
                        clauseInfo.append(';');
                    }
                    clauseInfo.append(start);
                    clauseInfo.append(',');
                    clauseInfo.append(end);
                    clauseInfo.append(',');
                    clauseInfo.append('1');
                    first = false;
                }
            }

            // If every span was empty, one whole clause is used.
            if (
                clauseInfo.length() == 0
                && text.length() > 0
            ) {
                clauseInfo.append('0');
                clauseInfo.append(',');
                clauseInfo.append(text.length());
                clauseInfo.append(',');
                clauseInfo.append('0');
            }

            return clauseInfo.toString();
        }

        private static boolean hasComposingSpan(Editable text) {
            // Both ends must exist for a composition to count.
            return text != null && getComposingSpanStart(text) >= 0 && getComposingSpanEnd(text) >= 0;
        }

        // True while this connection is still the owner's active transparent surface.
        private boolean isCurrent() {
            UniTextNativeInput owner = instance;
            return owner != null && !owner.isNativeField && owner.transparentInputConnection == this
                    && owner.transparentSessionId == sessionId && owner.transparentEpoch == epoch;
        }

        private static boolean isPrintableKey(int key) {
            // Covers exactly the ids mapKeyEvent returns for keys A to Z and backslash. Such keys
            // are not sent as OnKeyDown unless ctrl or meta is held. Otherwise they fall through
            // to the Unicode character path in sendKeyEvent.
            return key >= 0 && key <= 14 || key == 31 || key == 32 || key == 33 || key >= 34 && key <= 42;
        }

        // Maps an Android key code to the native key id, or -1 when the key has no mapping.
        public static int mapKeyEvent(KeyEvent event) {
            switch (event.getKeyCode()) {
                // Back and Escape both map to native id 28.
                case KeyEvent.KEYCODE_BACK:
                    return 28;
                case KeyEvent.KEYCODE_DPAD_UP:
                    return 17;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return 18;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return 15;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return 16;
                case KeyEvent.KEYCODE_A:
                    return 0;
                case KeyEvent.KEYCODE_B:
                    return 1;
                case KeyEvent.KEYCODE_C:
                    return 2;
                case KeyEvent.KEYCODE_D:
                    return 3;
                case KeyEvent.KEYCODE_E:
                    return 4;
                case KeyEvent.KEYCODE_F:
                    return 5;
                case KeyEvent.KEYCODE_G:
                    return 34;
                case KeyEvent.KEYCODE_H:
                    return 6;
                case KeyEvent.KEYCODE_I:
                    return 31;
                case KeyEvent.KEYCODE_J:
                    return 35;
                case KeyEvent.KEYCODE_K:
                    return 7;
                case KeyEvent.KEYCODE_L:
                    return 36;
                case KeyEvent.KEYCODE_M:
                    return 37;
                case KeyEvent.KEYCODE_N:
                    return 8;
                case KeyEvent.KEYCODE_O:
                    return 38;
                case KeyEvent.KEYCODE_P:
                    return 9;
                case KeyEvent.KEYCODE_Q:
                    return 39;
                case KeyEvent.KEYCODE_R:
                    return 40;
                case KeyEvent.KEYCODE_S:
                    return 41;
                case KeyEvent.KEYCODE_T:
                    return 10;
                case KeyEvent.KEYCODE_U:
                    return 32;
                case KeyEvent.KEYCODE_V:
                    return 11;
                case KeyEvent.KEYCODE_W:
                    return 42;
                case KeyEvent.KEYCODE_X:
                    return 12;
                case KeyEvent.KEYCODE_Y:
                    return 13;
                case KeyEvent.KEYCODE_Z:
                    return 14;
                case KeyEvent.KEYCODE_TAB:
                    return 27;
                case KeyEvent.KEYCODE_ENTER:
                    return NKC_RETURN;
                case KeyEvent.KEYCODE_DEL:
                    return 23;
                case KeyEvent.KEYCODE_BACKSLASH:
                    return 33;
                case KeyEvent.KEYCODE_MENU:
                    return NKC_CONTEXT_MENU;
                case KeyEvent.KEYCODE_PAGE_UP:
                    return 21;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    return 22;
                case KeyEvent.KEYCODE_ESCAPE:
                    return 28;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    return 24;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    return 19;
                case KeyEvent.KEYCODE_MOVE_END:
                    return 20;
                case KeyEvent.KEYCODE_F10:
                    return NKC_F10;
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    return 26;
                default:
                    return -1;
            }
        }

        // Native modifier bits: 1 shift, 2 ctrl, 4 alt, 8 meta.
        private static int mapModifiers(KeyEvent event) {
            int metaState = event.getMetaState();
            int modifiers = (metaState & KeyEvent.META_SHIFT_ON) != 0 ? 1 : 0;
            if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
                modifiers |= 2;
            }
            if ((metaState & KeyEvent.META_ALT_ON) != 0) {
                modifiers |= 4;
            }
            if ((metaState & KeyEvent.META_META_ON) != 0) {
                return modifiers | 8;
            }
            return modifiers;
        }

        private boolean reportCompositionMutation(Editable text, boolean mutated) {
            // Returns whether a composition was involved; an emptied one is reported as ended.
            if (!mutated) {
                return false;
            }
            if (!sendCompositionSnapshot(text)) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            }
            return true;
        }

        private void reportSelection(Editable text) {
            // A caret inside the composition updates it; otherwise a composition is committed, and
            // only without one is the selection sent.
            if (UniTextNativeInput.caretWithinComposition(text, Selection.getSelectionStart(text),
                    Selection.getSelectionEnd(text))) {
                sendCompositionSnapshot(text);
                return;
            }
            if (!commitComposition()) {
                sendSelection(text);
            }
        }

        // Extends the count by one unit when it would end between a surrogate pair.
        private static int scalarAlignedUnitsAfter(CharSequence text, int offset, int count) {
            if (text == null) {
                return 0;
            }
            // A pair at 2..3 with count 1 from 2 yields 2, keeping the pair whole.
            int start = clamp(offset, 0, text.length());
            int units = Math.min(Math.max(0, count), text.length() - start);
            int end = start + units;
            return end > 0 && end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))
                    && Character.isLowSurrogate(text.charAt(end)) ? units + 1 : units;
        }

        // Extends the count by one unit when it would start between a surrogate pair.
        private static int scalarAlignedUnitsBefore(CharSequence text, int offset, int count) {
            if (text == null) {
                return 0;
            }
            // A pair at 2..3 with count 1 before 4 yields 2.
            int end = clamp(offset, 0, text.length());
            int units = Math.min(Math.max(0, count), end);
            int start = end - units;
            return start > 0 && start < text.length() && Character.isHighSurrogate(text.charAt(start - 1))
                    && Character.isLowSurrogate(text.charAt(start)) ? units + 1 : units;
        }

        private void sendComposition(String text, String clauseInfo, int caret) {
            // Payload: caret clamped into the text, clause info, then the composing text;
            // ToStringHelper sizes the builder.
            StringBuilder builder = new StringBuilder(ToStringHelper.capacity(text.length(), 16, clauseInfo))
                    .append(clamp(caret, 0, text.length())).append(FIELD_SEPARATOR).append(clauseInfo)
                    .append(FIELD_SEPARATOR).append(text);
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionChanged", builder.toString());
        }

        private boolean sendCompositionSnapshot(Editable text) {
            // Returns false without a composition, so callers can report its end.
            if (text == null) {
                return false;
            }
            int start = getComposingSpanStart(text);
            int end = getComposingSpanEnd(text);
            if (start >= 0 && end >= 0) {
                CharSequence composing = text.subSequence(start, end);
                sendComposition(composing.toString(), extractClauseInfo(composing),
                        Selection.getSelectionEnd(text) - start);
                return true;
            }
            return false;
        }

        private void sendSelection(int start, int end) {
            // Positions shift by the window start; window 100 and selection 5..8 send 105..108
            // after the version.
            UniTextNativeInput owner = instance;
            if (owner != null) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnSelectionChanged",
                        owner.contextVersion + "\u001f" + (owner.contextWindowStart + start) + "\u001f"
                        + (owner.contextWindowStart + end));
                return;
            }
            Assertions.illegalState("A selection report requires an active input owner.");
        }

        private void sendTextReplacement(int start, int length, String text) {
            // The start shifts by the window start; the length and text are sent as given.
            UniTextNativeInput owner = instance;
            if (owner != null) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextReplacement",
                        owner.contextVersion + "\u001f" + (owner.contextWindowStart + start) + "\u001f" + length
                        + "\u001f" + text);
                return;
            }
            Assertions.illegalState("Text replacement requires an active input owner.");
        }

        public boolean commitComposition() {
            // Sends the text as input, finishes it, ends the composition, and sends the selection
            // only if the caret left the end; false with nothing to commit.
            if (!canProduce()) {
                return false;
            }
            Editable text = getEditable();
            int start = getComposingSpanStart(text);
            int end = getComposingSpanEnd(text);
            if (start < 0 || end < start) {
                return false;
            }
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextInput",
                    text.subSequence(start, end).toString());
            super.finishComposingText();
            reportEditableState();
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            if (Selection.getSelectionStart(text) != end || Selection.getSelectionEnd(text) != end) {
                sendSelection(text);
            }
            return true;
        }

        @Override
        public boolean beginBatchEdit() {
            // Depth only; reports wait for the outermost end.
            batchDepth++;
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Frozen or stale connections return true without editing.
            if (!canProduce()) {
                return true;
            }
            Editable source = getEditable();
            boolean hadPreedit = source != null && getComposingSpanStart(source) >= 0;
            // A lone newline with no preedit is sent as native key NKC_RETURN, the id mapKeyEvent
            // gives Enter. It is not inserted into the mirror.
            if (!hadPreedit && text != null && text.length() == 1 && text.charAt(0) == '\n') {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        NKC_RETURN + "\u001f" + "0");
                return true;
            }
            int beforeLength = source != null ? source.length() : 0;
            int beforeStart = source != null
                    ? clamp(Selection.getSelectionStart(source), 0, beforeLength) : 0;
            int beforeEnd = source != null
                    ? clamp(Selection.getSelectionEnd(source), 0, beforeLength) : 0;
            // Unity leaves its caret after the committed text; a caret newCursorPosition puts
            // elsewhere is reported below.
            int committedEnd = (hadPreedit ? getComposingSpanStart(source) : Math.min(beforeStart, beforeEnd))
                    + (text != null ? text.length() : 0);
            super.commitText(text, newCursorPosition);
            reportEditableState();
            String payload = text != null ? text.toString() : "";
            // Text or a preedit is sent as input; an empty commit over a selection becomes its
            // deletion.
            if (hadPreedit || !payload.isEmpty()) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextInput", payload);
            } else if (beforeStart != beforeEnd) {
                sendTextReplacement(
                        Math.min(beforeStart, beforeEnd),
                        Math.abs(beforeEnd - beforeStart),
                        "");
            }
            if (hadPreedit) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            }
            if (source != null && (Selection.getSelectionStart(source) != committedEnd
                    || Selection.getSelectionEnd(source) != committedEnd)) {
                sendSelection(source);
            }
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (!canProduce()) {
                return true;
            }
            Editable text = getEditable();
            int selectionStart = text != null
                    ? clamp(Selection.getSelectionStart(text), 0, text.length()) : 0;
            int selectionEnd = text != null
                    ? clamp(Selection.getSelectionEnd(text), 0, text.length()) : 0;
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            // Counts widen so neither edge splits a surrogate pair.
            int beforeUtf16 = scalarAlignedUnitsBefore(text, start, beforeLength);
            int afterUtf16 = scalarAlignedUnitsAfter(text, end, afterLength);
            return deleteText(beforeUtf16, afterUtf16);
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeCount, int afterCount) {
            if (!canProduce()) {
                return true;
            }
            Editable text = getEditable();
            int selectionStart = text != null
                    ? clamp(Selection.getSelectionStart(text), 0, text.length()) : 0;
            int selectionEnd = text != null
                    ? clamp(Selection.getSelectionEnd(text), 0, text.length()) : 0;
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            // Code point counts become UTF-16 lengths from the selection edges.
            int beforeUtf16 = text != null ? UniTextNativeInput.codePointUnitsBefore(text, start, beforeCount) : 0;
            int afterUtf16 = text != null ? UniTextNativeInput.codePointUnitsAfter(text, end, afterCount) : 0;
            return deleteText(beforeUtf16, afterUtf16);
        }

        @Override
        public boolean endBatchEdit() {
            // Unmatched ends are ignored; the result says whether a batch is still open.
            if (batchDepth > 0) {
                batchDepth--;
                if (batchDepth == 0 && selectionReportPending) {
                    reportEditableState();
                }
            }
            return batchDepth > 0;
        }

        /**
         * Commits any pending composition of this connection without reporting editable state,
         * for use when the surface is being quiesced.
         */
        public void finishComposingForQuiesce() {
            if (!isCurrent()) {
                Assertions.illegalState("Composition commit requires the current InputConnection.");
                return;
            }
            // Uses strict emission, since the frozen producer makes sendTransparentMessage refuse.
            boolean committed = false;
            Editable text = getEditable();
            if (text != null) {
                int start = getComposingSpanStart(text);
                int end = getComposingSpanEnd(text);
                if (start >= 0 && end >= start) {
                    UniTextNativeInput.emitTransparentMessage(sessionId, epoch, "OnTextInput",
                            text.subSequence(start, end).toString());
                    committed = true;
                }
            }
            super.finishComposingText();
            if (committed) {
                UniTextNativeInput.emitTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            }
        }

        @Override
        public boolean finishComposingText() {
            // A composition is committed through commitComposition, otherwise the base finishes
            // and state is reported.
            if (!canProduce()) {
                return true;
            }
            if (commitComposition()) {
                return true;
            }

            boolean finished = super.finishComposingText();
            reportEditableState();
            return finished;
        }

        @Override
        public Editable getEditable() {
            return editable;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            // A monitor request is kept so later reports push updates to its token.
            Editable text = getEditable();
            if (text == null) {
                return null;
            }
            if (request != null && (flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
                extractMonitorRequest = request;
            }
            return buildExtractedText(text);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            // Clipboard and undo actions go to Unity after committing any composition.
            if (!canProduce()) {
                return true;
            }
            String action = ReplicaEditText.contextAction(id);
            if (action != null) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", action);
                return true;
            }
            // The base connection performs no menu action, so select all is done on the mirror here.
            if (id == android.R.id.selectAll) Selection.selectAll(getEditable());
            boolean handled = id == android.R.id.selectAll || super.performContextMenuAction(id);
            reportEditableState();
            reportSelection(getEditable());
            return handled;
        }

        @Override
        public boolean performEditorAction(int actionId) {
            // The plain return action is not forwarded; other editor actions are.
            if (!canProduce()) {
                return true;
            }
            commitComposition();
            String action = ReplicaEditText.mapEditorAction(actionId);
            if (!action.equals("return")) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", action);
            }
            return true;
        }

        @Override
        public boolean replaceText(int start, int end, CharSequence text, int newCursorPosition,
                TextAttribute textAttribute) {
            // Batched so the edit reports once; the range is ordered and clamped, so 8..3 in 6
            // characters becomes 3 with length 3.
            if (!canProduce()) {
                return true;
            }
            Editable source = getEditable();
            if (source == null) {
                return false;
            }
            beginBatchEdit();
            try {
                commitComposition();
                int sourceLength = source.length();
                int replaceStart = clamp(Math.min(start, end), 0, sourceLength);
                int replaceEnd = clamp(Math.max(start, end), 0, sourceLength);
                boolean replaced = super.replaceText(start, end, text, newCursorPosition,
                        textAttribute);
                reportEditableState();
                sendTextReplacement(replaceStart, replaceEnd - replaceStart,
                        text != null ? text.toString() : "");
                sendSelection(source);
                return replaced;
            } finally {
                endBatchEdit();
            }
        }

        public void reportEditableState() {
            // Deferred inside a batch; the IME then gets selection, composing range and, if
            // monitored, extracted text.
            if (batchDepth > 0) {
                selectionReportPending = true;
                return;
            }
            selectionReportPending = false;
            if (!canProduce()) {
                return;
            }

            Editable text = getEditable();
            if (text == null) {
                return;
            }

            InputMethodManager manager = (InputMethodManager) targetView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }

            manager.updateSelection(
                    targetView,
                    Math.max(0, Selection.getSelectionStart(text)),
                    Math.max(0, Selection.getSelectionEnd(text)),
                    getComposingSpanStart(text),
                    getComposingSpanEnd(text));

            ExtractedTextRequest request = extractMonitorRequest;
            if (request != null) {
                manager.updateExtractedText(targetView, request.token, buildExtractedText(text));
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (!canProduce()) {
                return true;
            }
            // Key ups are swallowed; only downs are translated.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            Editable sourceBeforeEvent = getEditable();
            // DEL and FORWARD_DEL during a composition edit it locally.
            if (hasComposingSpan(sourceBeforeEvent)) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    return deleteHardwareComposition(sourceBeforeEvent, true);
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL) {
                    return deleteHardwareComposition(sourceBeforeEvent, false);
                }
            }

            int key = mapKeyEvent(event);
            int modifiers = mapModifiers(event);
            // Ctrl or meta turns a key into a shortcut.
            String shortcut = (modifiers & (2 | 8)) != 0
                    ? ReplicaEditText.shortcutAction(event.getKeyCode(), event.isShiftPressed()) : null;
            if (shortcut != null) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", shortcut);
                return true;
            }

            // Mapped keys go to Unity as key downs, except letters without ctrl or meta, which
            // fall to character input.
            if (key >= 0 && (!isPrintableKey(key) || (modifiers & (2 | 8)) != 0)) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        key + "\u001f" + modifiers);
                return true;
            }

            // Dead keys and keys without a character are swallowed.
            int codePoint = event.getUnicodeChar(event.getMetaState());
            if (codePoint != 0 && (codePoint & KeyCharacterMap.COMBINING_ACCENT) == 0) {
                commitComposition();
                commitText(String.valueOf(Character.toChars(codePoint)), 1);
                return true;
            }

            return true;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            // A different region commits the old composition and reports the new region as the
            // selection.
            if (!canProduce()) {
                return true;
            }
            Editable text = getEditable();
            beginBatchEdit();
            try {
                boolean sameRegion = UniTextNativeInput.isComposingRegion(text, start, end);
                if (!sameRegion) {
                    commitComposition();
                }
                boolean updated = super.setComposingRegion(start, end);
                reportEditableState();
                int composingStart = getComposingSpanStart(text);
                int composingEnd = getComposingSpanEnd(text);
                if (composingStart >= 0 && composingEnd >= 0) {
                    if (!sameRegion) {
                        sendSelection(composingStart, composingEnd);
                    }
                    sendCompositionSnapshot(text);
                }
                return updated;
            } finally {
                endBatchEdit();
            }
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (!canProduce()) {
                return true;
            }
            // An emptied composition is reported as ended.
            Editable source = getEditable();
            boolean hadComposition = hasComposingSpan(source);
            boolean updated = super.setComposingText(text, newCursorPosition);
            reportEditableState();
            if (!sendCompositionSnapshot(source) && hadComposition) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            }
            return updated;
        }

        @Override
        public boolean setSelection(int start, int end) {
            if (!canProduce()) {
                return true;
            }
            // Batched so one editable report follows.
            Editable text = getEditable();
            beginBatchEdit();
            try {
                boolean selected = super.setSelection(start, end);
                reportEditableState();
                reportSelection(text);
                return selected;
            } finally {
                endBatchEdit();
            }
        }

        private void sendSelection(Editable text) {
            // Both ends are clamped to the text before sending.
            int length = text.length();
            sendSelection(clamp(Selection.getSelectionStart(text), 0, length),
                    clamp(Selection.getSelectionEnd(text), 0, length));
        }
    }

    public static final class ReplicaInputConnection extends InputConnectionWrapper {

        private final ReplicaEditText editor;

        public ReplicaInputConnection(
                InputConnection target,
                ReplicaEditText editor
        ) {
            // mutable false, so the wrapped target stays fixed.
            super(target, false);
            this.editor = editor;
        }

        private int replacementStart() {
            // A commit replaces the composing span if any, else the ordered selection.
            Editable editable = editor.getText();
            int composingStart = BaseInputConnection.getComposingSpanStart(editable);
            int composingEnd = BaseInputConnection.getComposingSpanEnd(editable);
            if (composingStart >= 0 && composingEnd >= composingStart) {
                return composingStart;
            }
            return Math.min(editor.getSelectionStartSafe(), editor.getSelectionEndSafe());
        }

        private int replacementLength() {
            Editable editable = editor.getText();
            int composingStart = BaseInputConnection.getComposingSpanStart(editable);
            int composingEnd = BaseInputConnection.getComposingSpanEnd(editable);
            if (composingStart >= 0 && composingEnd >= composingStart) {
                return composingEnd - composingStart;
            }
            return Math.abs(editor.getSelectionEndSafe() - editor.getSelectionStartSafe());
        }

        private void beginCompositionFromEditable() {
            // Tracking starts once, from the span or the replacement range.
            if (editor.compositionActive) {
                return;
            }

            Editable editable = editor.getText();
            int spanStart = BaseInputConnection.getComposingSpanStart(editable);
            int spanEnd = BaseInputConnection.getComposingSpanEnd(editable);
            if (spanStart >= 0 && spanEnd >= spanStart) {
                editor.beginComposition(spanStart, spanEnd - spanStart);
                return;
            }

            editor.beginComposition(replacementStart(), replacementLength());
        }

        private String currentCompositionText() {
            // Falls back to the tracked text when the span is empty or gone.
            Editable editable = editor.getText();
            int spanStart = BaseInputConnection.getComposingSpanStart(editable);
            int spanEnd = BaseInputConnection.getComposingSpanEnd(editable);
            if (spanStart >= 0 && spanEnd > spanStart) {
                return editable.subSequence(spanStart, spanEnd).toString();
            }
            return editor.compositionText;
        }

        public boolean applySetComposingText(CharSequence text, int newCursorPosition) {
            // Tracking starts before the edit, so the reported start and length describe the
            // region replaced in Unity's text.
            beginCompositionFromEditable();
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.setComposingText(text, newCursorPosition);
            } finally {
                editor.suppressCallbacks = false;
            }
            editor.sendCompositionUpdate();
            return accepted;
        }

        public boolean applyCommitText(CharSequence text, int newCursorPosition) {
            // Captured before committing: a composition commit reports through commitComposition,
            // anything else as an edit over the captured range.
            boolean commitsComposition = editor.compositionActive;
            final int replacementStart = replacementStart();
            final int replacementLength = replacementLength();
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.commitText(text, newCursorPosition);
            } finally {
                editor.suppressCallbacks = false;
            }
            String committedText = text == null ? "" : text.toString();
            if (commitsComposition) {
                editor.commitComposition(committedText);
            } else {
                editor.owner.sendNativeEdit(
                        replacementStart,
                        replacementLength,
                        committedText,
                        editor.getSelectionStartSafe(),
                        editor.getSelectionEndSafe()
                );
            }
            return accepted;
        }

        public boolean applySetComposingRegion(int start, int end) {
            // A different region commits the active composition; the new one is tracked with
            // ordered bounds.
            final Editable editable = editor.getText();
            if (editor.compositionActive &&
                    !UniTextNativeInput.isComposingRegion(editable, start, end)) {
                editor.commitActiveComposition();
            }
            editor.beginComposition(Math.min(start, end), Math.abs(end - start));
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.setComposingRegion(start, end);
            } finally {
                editor.suppressCallbacks = false;
            }
            editor.sendCompositionUpdate();
            return accepted;
        }

        public boolean applyFinishComposingText() {
            // Text is read before finishing, since finishing removes the span.
            final String text = currentCompositionText();
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.finishComposingText();
            } finally {
                editor.suppressCallbacks = false;
            }
            if (editor.compositionActive) {
                editor.commitComposition(text);
            }
            return accepted;
        }

        public boolean applyDeleteSurroundingText(int beforeLength, int afterLength) {
            // Without a composition callbacks stay live, so the text watcher reports the deletion
            // as an edit.
            if (!editor.compositionActive) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.deleteSurroundingText(beforeLength, afterLength);
            } finally {
                editor.suppressCallbacks = false;
            }
            editor.sendCompositionUpdate();
            return accepted;
        }

        public boolean applyDeleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            Editable editable = editor.getText();
            int start = Math.min(editor.getSelectionStartSafe(), editor.getSelectionEndSafe());
            int end = Math.max(editor.getSelectionStartSafe(), editor.getSelectionEndSafe());
            return applyDeleteSurroundingText(
                    UniTextNativeInput.codePointUnitsBefore(editable, start, beforeLength),
                    UniTextNativeInput.codePointUnitsAfter(editable, end, afterLength)
            );
        }

        public boolean applySetSelection(int start, int end) {
            // Outside a composition the selection is sent; inside, leaving it commits and staying
            // updates the caret.
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.setSelection(start, end);
            } finally {
                editor.suppressCallbacks = false;
            }
            final boolean hadComposition = editor.compositionActive;
            if (!hadComposition) {
                editor.owner.sendNativeSelection(
                        editor.getSelectionStartSafe(),
                        editor.getSelectionEndSafe()
                );
                return accepted;
            }
            if (editor.selectionLeavesComposition()) {
                editor.commitActiveComposition();
            } else {
                editor.sendCompositionUpdate();
            }
            return accepted;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            // IME calls become operations queued and applied through the owner.
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            ReplicaOperation.SET_COMPOSING_TEXT,
                            newCursorPosition,
                            0,
                            text == null ? "" : text.toString()
                    ),
                    this
            );
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // A lone newline without composition becomes the return key action.
            if (editor.reportsCommittedReturn(text)) {
                editor.performAction(editor.returnKeyAction());
                return true;
            }
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            ReplicaOperation.COMMIT_TEXT,
                            newCursorPosition,
                            0,
                            text == null ? "" : text.toString()
                    ),
                    this
            );
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(ReplicaOperation.SET_COMPOSING_REGION, start, end, null),
                    this
            );
        }

        @Override
        public boolean finishComposingText() {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(ReplicaOperation.FINISH_COMPOSING, 0, 0, null),
                    this
            );
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            ReplicaOperation.DELETE_SURROUNDING,
                            beforeLength,
                            afterLength,
                            null
                    ),
                    this
            );
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            ReplicaOperation.DELETE_SURROUNDING_CODE_POINTS,
                            beforeLength,
                            afterLength,
                            null
                    ),
                    this
            );
        }

        @Override
        public boolean setSelection(int start, int end) {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(ReplicaOperation.SET_SELECTION, start, end, null),
                    this
            );
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            // Editor actions become native actions and are always consumed.
            editor.performAction(ReplicaEditText.mapEditorAction(editorAction));
            return true;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            // Unknown ids go to the wrapped connection; copy and cut are consumed when copying is
            // disallowed.
            String action = ReplicaEditText.contextAction(id);
            if (action == null) {
                return super.performContextMenuAction(id);
            }
            if (!editor.copyAllowed &&
                    (id == android.R.id.copy || id == android.R.id.cut)) {
                return true;
            }
            editor.performAction(action);
            return true;
        }

    }
    public static final class ReplicaEditText extends EditText implements TextWatcher,
            TextView.OnEditorActionListener {

        /**
         * System ids resolved by name; 0 when a device lacks them, which contextAction checks.
         */
        private static final int PASTE_PLAIN_TEXT_ID =
                systemId("pasteAsPlainText");
        private static final int UNDO_ID = systemId("undo");
        private static final int REDO_ID = systemId("redo");
        /**
         * Hint filtered out of assigned hints before the autofill policy is compared.
         */
        private static final String SYNTHESIZED_PASSWORD_HINT = "passwordAuto";
        /**
         * Filters are cleared with this to keep text unfiltered.
         */
        private static final InputFilter[] NO_FILTERS = new InputFilter[0];

        private final UniTextNativeInput owner;
        private ReplicaInputConnection inputConnection;
        private ActionMode selectionActionMode;
        private KeyListener editableKeyListener;
    private final ActionMode.Callback selectionActionModeCallback = new ActionMode.Callback() {
        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          selectionActionMode = mode;
          int index = 0;
          // Removes copy and cut when disallowed, rechecking the same index after a removal; the
          // menu shows only if items remain.
          while (index < menu.size()) {
            final MenuItem item = menu.getItem(index);
            final int id = item.getItemId();
            final boolean blocked =
              (id == android.R.id.copy || id == android.R.id.cut) && !copyAllowed;
            if (blocked) {
              menu.removeItem(id);
              continue;
            }
            index += 1;
          }
          return menu.size() > 0;
        }

        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          applyCopyPolicy(menu);
          return true;
        }

        // Mapped actions go to Unity; unmapped ids return false to the platform.
        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          final String action = contextAction(item.getItemId());
          if (action == null) {
            return false;
          }
          if (!copyAllowed && ("copy".equals(action) || "cut".equals(action))) {
            return true;
          }
          if (owner != null && !suppressCallbacks) {
            performAction(action);
          }
          return true;
        }

        @Override public void onDestroyActionMode(ActionMode mode) {
          if (selectionActionMode == mode) {
            selectionActionMode = null;
          }
        }
      };
        private boolean readOnly;

        /**
         * Snapshot guarded while presenter code runs.
         */
        private ReplicaState presenterMutationState;
        private boolean suppressCallbacks;
        /**
         * Raw edit tracking: a change outside any operation records the before text and selection.
         */
        private boolean rawEditObserved;
        private String rawBeforeText;
        private int rawBeforeSelectionStart;
        private int rawBeforeSelectionEnd;
        /**
         * Last change range and inserted text, filled by the text watcher.
         */
        private int changeStart;
        private int changeLength;
        private String changeText = "";
        /**
         * Last selection seen, the base of an applied selection report.
         */
        private int previousSelectionStart;
        private int previousSelectionEnd;
        /**
         * Composition as Unity sees it: start and length in Unity's text and the composing text.
         */
        private boolean compositionActive;
        private int compositionStart;
        private int compositionLength;
        private String compositionText = "";
        private boolean copyAllowed = true;

        /**
         * Configured semantics that enforcement reapplies and validation checks.
         */
        private boolean semanticsConfigured;
        private int semanticInputType;
        private int semanticImeOptions;
        private int semanticEffectiveInputType;
        private boolean semanticWraps;
        private boolean semanticAcceptsNewlines;
        private boolean semanticPasswordMode;
        private int semanticReturnKey;
        private boolean semanticReadOnly;
        private boolean semanticCopyAllowed;
        private int semanticAutofillHint;

        public ReplicaEditText(Context context, UniTextNativeInput owner) {
            // The listener from editTextStyle is kept so read-only mode can drop it and writable
            // mode restore it.
            super(context, null, android.R.attr.editTextStyle);
            this.owner = owner;
            editableKeyListener = getKeyListener();
            addTextChangedListener(this);
            setOnEditorActionListener(this);
            setCustomSelectionActionModeCallback(selectionActionModeCallback);
        }

        private void applyCopyPolicy(Menu menu) {
            // Allowed copying keeps the menu untouched.
            if (copyAllowed) {
                return;
            }
            menu.removeItem(android.R.id.copy);
            menu.removeItem(android.R.id.cut);
        }

        private static int systemId(String name) {
            // Looks up an id in the android package by name.
            return Resources.getSystem().getIdentifier(name, "id", "android");
        }

        private void applyInputTraits(
                int effectiveInputType,
                boolean wraps,
                boolean acceptsNewlines,
                boolean passwordMode
        ) {
            // The writable listener returns before setInputType, which may replace it; the result
            // becomes the canonical listener.
            setTextIsSelectable(false);
            if (editableKeyListener != null) {
                setKeyListener(editableKeyListener);
            }
            setInputType(effectiveInputType);
            setHorizontallyScrolling(!wraps);
            setMaxLines(acceptsNewlines ? Integer.MAX_VALUE : 1);
            editableKeyListener = getKeyListener();
            if (editableKeyListener == null) {
                Assertions.illegalState("A writable native field has no KeyListener.");
                return;
            }
            setTransformationMethod(expectedTransformation(passwordMode, acceptsNewlines));
            semanticEffectiveInputType = getInputType();
        }

        private boolean hasCanonicalInputType(boolean currentReadOnly) {
            // Read-only fields expect type 0, since setting a null key listener clears it.
            return getInputType() == (currentReadOnly ? 0 : semanticEffectiveInputType);
        }

        private boolean hasCanonicalKeyListener(boolean currentReadOnly) {
            // Read-only fields must have no listener; writable ones exactly the canonical one.
            return currentReadOnly
                    ? getKeyListener() == null
                    : editableKeyListener != null && getKeyListener() == editableKeyListener;
        }

        private static TransformationMethod expectedTransformation(
                boolean passwordMode,
                boolean acceptsNewlines
        ) {
            // Password wins; otherwise multi-line fields have none and single-line fields use
            // SingleLineTransformationMethod.
            if (passwordMode) {
                return PasswordTransformationMethod.getInstance();
            }
            return acceptsNewlines ? null : SingleLineTransformationMethod.getInstance();
        }

        private boolean hasExpectedTransformation(boolean passwordMode, boolean acceptsNewlines) {
            return getTransformationMethod() == expectedTransformation(passwordMode, acceptsNewlines);
        }

        private String[] assignedAutofillHints() {
            // Drops the synthesized hint, null if none remain; ["passwordAuto", "username"] gives
            // ["username"].
            String[] hints = getAutofillHints();
            if (hints == null) {
                return null;
            }
            int count = 0;
            for (String hint : hints) {
                if (!SYNTHESIZED_PASSWORD_HINT.equals(hint)) {
                    count++;
                }
            }
            if (count == hints.length) {
                return hints;
            }
            if (count == 0) {
                return null;
            }

            String[] assigned = new String[count];
            int index = 0;
            for (String hint : hints) {
                if (!SYNTHESIZED_PASSWORD_HINT.equals(hint)) {
                    assigned[index++] = hint;
                }
            }
            return assigned;
        }

        // A negative hint leaves autofill on auto, zero excludes the field,
        // and a positive hint requires exactly that one assigned hint.
        private boolean hasExpectedAutofillPolicy() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String[] hints = assignedAutofillHints();
                if (semanticAutofillHint < 0) {
                    return getImportantForAutofill() == View.IMPORTANT_FOR_AUTOFILL_AUTO && hints == null;
                }
                if (semanticAutofillHint == 0) {
                    return getImportantForAutofill() == View.IMPORTANT_FOR_AUTOFILL_NO && hints == null;
                }
                return getImportantForAutofill() == View.IMPORTANT_FOR_AUTOFILL_YES
                        && hints != null
                        && hints.length == 1
                        && resolveAutofillHint(semanticAutofillHint).equals(hints[0]);
            }
            return true;
        }

        private String describeAutofillState() {
            // Diagnostic text for validation failures.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return "importance=n/a, hints=n/a";
            }
            return "importance=" + getImportantForAutofill() + ", hints=" + Arrays.toString(getAutofillHints());
        }

        private static String describe(Object value) {
            // Simple class name, or "null".
            if (value == null) {
                return "null";
            }
            return value.getClass().getSimpleName();
        }

        private void beginPresenterMutationCapture(ReplicaState state) {
            // Only one presenter callback may be captured at a time.
            if (presenterMutationState != null) {
                Assertions.illegalState("Native field presenter callbacks cannot nest.");
                return;
            }
            presenterMutationState = state;
        }

        private void endPresenterMutationCapture(ReplicaState state) {
            // Ending must pass the same snapshot that began.
            if (presenterMutationState != state) {
                Assertions.illegalState("Native field presenter callback ordering was corrupted.");
                return;
            }
            presenterMutationState = null;
        }

        private void setReadOnly(boolean readOnly) {
            // Read-only drops the connection and listener, stays selectable and focusable, and
            // shows no keyboard.
            this.readOnly = readOnly;
            if (readOnly) {
                inputConnection = null;
                setKeyListener(null);
                setTextIsSelectable(true);
                setFocusable(true);
                setFocusableInTouchMode(true);
                setShowSoftInputOnFocus(false);
                return;
            }
            setTextIsSelectable(false);
            // Leaving selectable mode drops the movement method; a writable field moves its caret.
            setMovementMethod(ArrowKeyMovementMethod.getInstance());
            setKeyListener(editableKeyListener);
            setRawInputType(semanticEffectiveInputType);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setShowSoftInputOnFocus(true);
        }

        // Checks that nothing outside this class altered the configured traits
        // or the replica's text, selection and composition.
        private void validateSemantics(ReplicaState state, ReplicaInputConnection connection) {
            // Traits must match: input type, key listener, transformation and IME options.
            if (!hasCanonicalInputType(semanticReadOnly)
                    || !hasCanonicalKeyListener(semanticReadOnly)
                    || !hasExpectedTransformation(semanticPasswordMode, isMultiLineControl())
                    || getImeOptions() != semanticImeOptions) {
                throw new IllegalStateException(String.format(
                        "Replica input traits diverged from the configured state: inputType=0x%08x expected=0x%08x, imeOptions=0x%08x expected=0x%08x, keyListener=%s, transformation=%s, readOnly=%b, password=%b, wraps=%b, newlines=%b, returnKey=%d",
                        getInputType(),
                        semanticReadOnly ? 0 : semanticEffectiveInputType,
                        getImeOptions(),
                        semanticImeOptions,
                        describe(getKeyListener()),
                        describe(getTransformationMethod()),
                        semanticReadOnly,
                        semanticPasswordMode,
                        semanticWraps,
                        semanticAcceptsNewlines,
                        semanticReturnKey
                ));
            }
            // Interaction flags must match read-only mode, and the field must be enabled,
            // focusable and long-clickable.
            if (readOnly != semanticReadOnly
                    || isTextSelectable() != semanticReadOnly
                    || getShowSoftInputOnFocus() == semanticReadOnly
                    || !isEnabled()
                    || !isFocusable()
                    || !isFocusableInTouchMode()
                    || !isLongClickable()) {
                throw new IllegalStateException(
                        "Replica interaction policy diverged from the configured state: readOnly=" + readOnly
                                + " expected=" + semanticReadOnly
                                + ", selectable=" + isTextSelectable()
                                + ", showSoftInputOnFocus=" + getShowSoftInputOnFocus()
                                + ", enabled=" + isEnabled()
                                + ", focusable=" + isFocusable()
                                + ", focusableInTouchMode=" + isFocusableInTouchMode()
                                + ", longClickable=" + isLongClickable()
                );
            }
            // No filters, the configured copy policy, and the expected autofill state.
            if (getFilters().length != 0 || copyAllowed != semanticCopyAllowed || !hasExpectedAutofillPolicy()) {
                throw new IllegalStateException(String.format(
                        "Replica behavior policy diverged from the configured state: filters=%d, copyAllowed=%b expected=%b, autofillHint=%d, %s",
                        getFilters().length,
                        copyAllowed,
                        semanticCopyAllowed,
                        semanticAutofillHint,
                        describeAutofillState()
                ));
            }
            // Text is checked only when the snapshot holds it.
            if ((state.text != null && !TextUtils.equals(getText(), state.text))
                    || getSelectionStart() != state.selectionStart
                    || getSelectionEnd() != state.selectionEnd
                    || !state.hasExactComposingSpans(getText())
                    || compositionActive != state.compositionActive
                    || compositionStart != state.compositionStart
                    || compositionLength != state.compositionLength
                    || !TextUtils.equals(compositionText, state.compositionText)
                    || inputConnection != connection) {
                Assertions.illegalState("A native field presenter changed replica state.");
            }
        }

        private static boolean isSupportedAction(String action) {
            // Actions presenters may request through NativeFieldContext.performAction.
            return "submit".equals(action) || "return".equals(action) || "done".equals(action)
                    || "next".equals(action) || "previous".equals(action) || "cancel".equals(action)
                    || "undo".equals(action) || "redo".equals(action) || "copy".equals(action)
                    || "cut".equals(action) || "paste".equals(action) || "pastePlain".equals(action);
        }

        private static String mapEditorAction(int editorAction) {
            // Unspecified and none are a plain return; next and previous map by name; every other
            // id submits.
            switch (editorAction) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NONE:
                    return "return";
                case EditorInfo.IME_ACTION_NEXT:
                    return "next";
                case EditorInfo.IME_ACTION_PREVIOUS:
                    return "previous";
                default:
                    return "submit";
            }
        }

        private boolean reportsReturnKey(int keyCode) {
            // Only Enter keys outside a composition on a writable, live field count.
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            return owner != null &&
                    !suppressCallbacks &&
                    !readOnly &&
                    BaseInputConnection.getComposingSpanStart(getText()) < 0;
        }

        private static String shortcutAction(int keyCode, boolean shiftPressed) {
            // Z undo, or redo with shift; Y redo; C copy; X cut; V paste, or pastePlain with
            // shift.
            switch (keyCode) {
                case KeyEvent.KEYCODE_Z:
                    return shiftPressed ? "redo" : "undo";
                case KeyEvent.KEYCODE_Y:
                    return "redo";
                case KeyEvent.KEYCODE_C:
                    return "copy";
                case KeyEvent.KEYCODE_X:
                    return "cut";
                case KeyEvent.KEYCODE_V:
                    return shiftPressed ? "pastePlain" : "paste";
                default:
                    return null;
            }
        }

        // Bit mask: shift = 1, ctrl = 2, alt = 4, meta = 8.
        private static int mapModifiers(KeyEvent event) {
            if (event == null) {
                return 0;
            }
            int modifiers = 0;
            if (event.isShiftPressed()) {
                modifiers |= 1;
            }
            if (event.isCtrlPressed()) {
                modifiers |= 2;
            }
            if (event.isAltPressed()) {
                modifiers |= 4;
            }
            if (event.isMetaPressed()) {
                modifiers |= 8;
            }
            return modifiers;
        }

        private static String contextAction(int id) {
            // Maps menu ids to action names; ids resolved as 0 are never matched.
            if (id == android.R.id.copy) {
                return "copy";
            }
            if (id == android.R.id.cut) {
                return "cut";
            }
            if (id == android.R.id.paste) {
                return "paste";
            }
            if (PASTE_PLAIN_TEXT_ID != 0 && id == PASTE_PLAIN_TEXT_ID) {
                return "pastePlain";
            }
            if (UNDO_ID != 0 && id == UNDO_ID) {
                return "undo";
            }
            if (REDO_ID != 0 && id == REDO_ID) {
                return "redo";
            }
            return null;
        }

    public void beginComposition(final int start, final int length) {
      // Start and length stay fixed from the first update until commit or cancel.
      if (compositionActive) {
        return;
      }
      compositionActive = true;
      compositionStart = Math.max(0, start);
      compositionLength = Math.max(0, length);
    }

    public void clearCompositionState() {
      // Resets tracking without sending anything.
      compositionActive = false;
      compositionText = "";
      compositionStart = 0;
      compositionLength = 0;
    }

    public void commitActiveComposition() {
      // Takes text from the span or tracking, removes spans silently, then reports the commit.
      if (!compositionActive) {
        return;
      }
      final Editable editable = this.getText();
      final int start = BaseInputConnection.getComposingSpanStart(editable);
      final int end = BaseInputConnection.getComposingSpanEnd(editable);
      final String text =
        start >= 0 && end >= start
          ? editable.subSequence(start, end).toString()
          : compositionText;
      suppressCallbacks = true;
      try {
        BaseInputConnection.removeComposingSpans(editable);
      } finally {
        suppressCallbacks = false;
      }
      commitComposition(text);
    }

    public boolean configureSemantics(
      final int inputType,
      final int imeOptions,
      final boolean wraps,
      final boolean acceptsNewlines,
      final int returnKey,
      final boolean readOnly,
      final boolean copyAllowed,
      final boolean passwordMode,
      final int autofillHint,
      final ReplicaState state,
      final Typeface typeface
    ) {
      final boolean previousSuppress = suppressCallbacks;
      suppressCallbacks = true;
      try {
        // Input type, wrapping, newlines or password changes rebuild the input traits.
        final boolean inputTypeChanged = !semanticsConfigured
          || semanticInputType != inputType
          || semanticWraps != wraps
          || semanticAcceptsNewlines != acceptsNewlines
          || semanticPasswordMode != passwordMode;
        // Detects an input type, key listener or transformation that no longer matches the
        // previously configured semantics.
        final boolean inputMethodChanged = semanticsConfigured && (
          !hasCanonicalInputType(semanticReadOnly)
          || !hasCanonicalKeyListener(semanticReadOnly)
          || !hasExpectedTransformation(semanticPasswordMode, isMultiLineControl())
        );
        // A differing configured or live IME option counts as changed.
        final boolean optionsChanged = !semanticsConfigured
          || semanticImeOptions != imeOptions
          || getImeOptions() != imeOptions;
        // Any drift of read-only state or interaction flags counts as a soft input change.
        final boolean softInputChanged = !semanticsConfigured
          || semanticReadOnly != readOnly
          || this.readOnly != readOnly
          || isTextSelectable() != readOnly
          || getShowSoftInputOnFocus() == readOnly
          || !isEnabled()
          || !isFocusable()
          || !isFocusableInTouchMode()
          || !isLongClickable();
        final boolean semanticsChanged =
          inputTypeChanged || inputMethodChanged || optionsChanged || softInputChanged;
        semanticInputType = inputType;
        semanticImeOptions = imeOptions;
        semanticAutofillHint = autofillHint;
        semanticWraps = wraps;
        semanticAcceptsNewlines = acceptsNewlines;
        semanticReturnKey = returnKey;
        semanticReadOnly = readOnly;
        semanticCopyAllowed = copyAllowed;
        semanticPasswordMode = passwordMode;
        semanticsConfigured = true;
        // Traits first, then IME options and read-only mode, which reads the effective input type.
        if (inputTypeChanged || inputMethodChanged) {
          applyInputTraits(inputType, wraps, isMultiLineControl(), passwordMode);
        } else if (!hasExpectedTransformation(passwordMode, isMultiLineControl())) {
          setTransformationMethod(expectedTransformation(passwordMode, isMultiLineControl()));
        }
        if (getImeOptions() != imeOptions) {
          setImeOptions(imeOptions);
        }
        if (softInputChanged || inputTypeChanged || inputMethodChanged) {
          setReadOnly(readOnly);
        }
        if (!isEnabled()) {
          setEnabled(true);
        }
        if (!isFocusable()) {
          setFocusable(true);
        }
        if (!isFocusableInTouchMode()) {
          setFocusableInTouchMode(true);
        }
        if (!isLongClickable()) {
          setLongClickable(true);
        }
        // Listeners, action mode callback and filters are reset so presenter replacements are
        // undone.
        setOnKeyListener(null);
        setOnEditorActionListener(this);
        setCustomSelectionActionModeCallback(selectionActionModeCallback);
        if (getFilters().length != 0) {
          setFilters(NO_FILTERS);
        }
        setCopyAllowed(copyAllowed);
        if (!hasExpectedAutofillPolicy()) {
          applyAutofillPolicy(this, autofillHint);
        }

        // Text, composing spans, composition tracking and selection are restored from the
        // snapshot.
        final boolean textChanged = state.text != null && !TextUtils.equals(getText(), state.text);
        if (textChanged) {
          setText(state.text);
        }
        Editable editable = getText();
        final boolean compositionSyncNeeded = !state.hasExactComposingSpans(editable);
        if (compositionSyncNeeded) {
          state.restoreComposingSpans(editable);
        }
        compositionActive = state.compositionActive;
        compositionStart = state.compositionStart;
        compositionLength = state.compositionLength;
        compositionText = state.compositionText;

        final int textLength = editable.length();
        final int selectionStart = clamp(state.selectionStart, 0, textLength);
        final int selectionEnd = clamp(state.selectionEnd, 0, textLength);
        final boolean selectionChanged =
          getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd;
        if (selectionChanged) {
          setSelection(selectionStart, selectionEnd);
        }

        // Read-only fields keep no connection.
        final ReplicaInputConnection connection =
          readOnly ? null : state.inputConnection;
        final boolean connectionChanged = inputConnection != connection;
        inputConnection = connection;
        if (getTypeface() != typeface) {
          setTypeface(typeface);
        }
        // The restored text becomes the mapping base for the current replica.
        if (state.text != null && this.owner != null && this.owner.nativeField == this) {
          this.owner.nativeMappingText = state.text;
        }
        // Validation runs after every repair.
        validateSemantics(state, connection);
        // True when anything the IME sees changed, prompting a restart.
        return semanticsChanged
          || textChanged
          || compositionSyncNeeded
          || selectionChanged
          || connectionChanged;
      } finally {
        suppressCallbacks = previousSuppress;
      }
    }

    public boolean enforceSemantics(
      final ReplicaState state,
      final Typeface typeface
    ) {
      // Enforcement needs a prior configuration to reapply.
      if (!semanticsConfigured) {
        Assertions.illegalState("Native field semantics are not configured.");
        return false;
      }
      return configureSemantics(
        semanticInputType,
        semanticImeOptions,
        semanticWraps,
        semanticAcceptsNewlines,
        semanticReturnKey,
        semanticReadOnly,
        semanticCopyAllowed,
        semanticPasswordMode,
        semanticAutofillHint,
        state,
        typeface
      );
    }

    public void cancelComposition() {
      // Reports a cancel, phase 2, for the tracked region.
      if (!compositionActive) {
        return;
      }
      final int start = compositionStart;
      final int length = compositionLength;
      clearCompositionState();
      owner.sendNativeComposition(2, start, length, "", -1);
    }

    public void commitComposition(final String text) {
      // Reports the text as an edit over the tracked region, then a commit end, phase 1.
      if (!compositionActive) {
        return;
      }
      final int start = compositionStart;
      final int length = compositionLength;
      clearCompositionState();
      owner.sendNativeEdit(start, length, text, getSelectionStartSafe(), getSelectionEndSafe());
      owner.sendNativeComposition(1, start, length, "", -1);
    }

    @Override public void afterTextChanged(final Editable editable) {
      if (this.owner != null && this.owner.nativeField == this) {
        // Reflow the presenter from the completed editable state.
        this.owner.relayoutSystemPresenterForContent();
      }
      // Edits during an operation join it, edits outside any become raw edits, and neither is an
      // error.
      if (suppressCallbacks || this.owner == null || this.owner.nativeField != this) {
        return;
      }
      final int selectionStart = getSelectionStartSafe();
      final int selectionEnd = getSelectionEndSafe();
      if (this.owner.activeNativeOperation != null) {
        this.owner.sendNativeEdit(changeStart, changeLength, changeText, selectionStart, selectionEnd);
      } else if (rawEditObserved) {
        this.owner.recordAppliedRawEdit(changeStart, changeLength, changeText, selectionStart, selectionEnd, rawBeforeText, rawBeforeSelectionStart, rawBeforeSelectionEnd);
        rawBeforeText = null;
        rawEditObserved = false;
      } else {
        Assertions.illegalState("An unowned native edit has no source state.");
      }
    }

    public void applyAction(final String action, final int modifiers) {
      final boolean activeComposition = compositionActive;
      if (activeComposition) {
        // Commit the pending composition before the action is delivered.
        commitActiveComposition();
      }
      this.owner.sendNativeAction(action, modifiers);
      // A committed composition restarts the IME, except during replay.
      if (activeComposition && !this.owner.replayingNativeOperations) {
        this.owner.restartNativeFieldInput();
      }
    }

    public void applyCompositionCancel() {
      // Spans go silently, then the cancel is reported.
      suppressCallbacks = true;
      try {
        BaseInputConnection.removeComposingSpans(this.getText());
      } finally {
        suppressCallbacks = false;
      }
      cancelComposition();
    }

    @Override public void beforeTextChanged(
      final CharSequence sequence,
      final int start,
      final int count,
      final int after
    ) {
      // Presenter captures get pre-change text; raw edits record their base; any change clears the
      // mapping text.
      changeStart = start;
      changeLength = count;
      if (presenterMutationState != null) {
        presenterMutationState.captureText(sequence);
      }
      if (!suppressCallbacks && this.owner != null && this.owner.activeNativeOperation == null) {
        rawEditObserved = true;
        // The before text is kept only when other operations are outstanding.
        rawBeforeText = this.owner.hasOutstandingNativeOperation()
          ? this.owner.captureNativeMappingText(sequence)
          : null;
        rawBeforeSelectionStart = getSelectionStartSafe();
        rawBeforeSelectionEnd = getSelectionEndSafe();
      }
      if (this.owner != null && this.owner.nativeField == this) {
        this.owner.nativeMappingText = null;
      }
    }

    @Override public boolean onCheckIsTextEditor() {
      // A read-only field does not act as a text editor for the keyboard.
      return !this.readOnly && super.onCheckIsTextEditor();
    }

    @Override public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
      // Wraps the platform connection and disables fullscreen extract mode.
      if (this.readOnly) {
        return null;
      }
      final InputConnection connection = super.onCreateInputConnection(outAttrs);
      outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
      inputConnection = connection == null
        ? null
        : new ReplicaInputConnection(connection, this);
      return inputConnection;
    }

    @Override public boolean onEditorAction(
      final TextView view,
      final int actionId,
      final KeyEvent event
    ) {
      // Swallowed when detached or suppressed; key ups are ignored and downs mapped and sent with
      // modifiers.
      if (owner == null || suppressCallbacks) {
        return true;
      }
      if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
        return true;
      }
      final String action = mapEditorAction(actionId);
      performAction(action, mapModifiers(event));
      return true;
    }

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // Non-return keys keep default handling.
      if (!reportsReturnKey(keyCode)) {
        return super.onKeyDown(keyCode, event);
      }
      final String action = returnKeyAction();
      performAction(action, mapModifiers(event));
      return true;
    }

    @Override public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
      // Report Back before the IME handles it; the platform default still runs afterwards.
      if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN
        && owner != null
        && !suppressCallbacks
      ) {
        performAction("cancel");
      }
      return super.onKeyPreIme(keyCode, event);
    }

    @Override public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
      if (event.isCtrlPressed() || event.isMetaPressed()) {
        final String action = shortcutAction(keyCode, event.isShiftPressed());
        if (action != null) {
          if (!copyAllowed && ("copy".equals(action) || "cut".equals(action))) {
            // A hardware shortcut follows the same copy policy as the selection menu.
            return true;
          }
          if (owner != null && !suppressCallbacks) {
            this.performAction(action);
          }
          return true;
        }
      }
      return super.onKeyShortcut(keyCode, event);
    }

    @Override public boolean onKeyUp(final int keyCode, final KeyEvent event) {
      if (reportsReturnKey(keyCode)) {
        // Consume Return so the platform does not synthesize another action; actions are
        // reported on DOWN above.
        return true;
      }
      return super.onKeyUp(keyCode, event);
    }

    @Override public void onSelectionChanged(final int start, final int end) {
      // Previous selection is tracked even when suppressed, so the next report has the right base.
      super.onSelectionChanged(start, end);
      final int clampedStart = Math.max(0, start);
      final int clampedEnd = Math.max(0, end);
      final int previousStart = previousSelectionStart;
      final int previousEnd = previousSelectionEnd;
      previousSelectionStart = clampedStart;
      previousSelectionEnd = clampedEnd;
      // During a composition, the selection goes out with composition updates.
      if (suppressCallbacks || owner == null || owner.nativeField != this || compositionActive) {
        return;
      }
      // Inside an operation it joins it; outside, it is recorded as applied.
      if (this.owner.activeNativeOperation != null) {
        this.owner.sendNativeSelection(clampedStart, clampedEnd);
      } else {
        this.owner.recordAppliedSelection(
          previousStart,
          previousEnd,
          clampedStart,
          clampedEnd
        );
      }
    }

    @Override public void onTextChanged(
      final CharSequence sequence,
      final int start,
      final int before,
      final int count
    ) {
      // Typing "x" at 3 records start 3, length 0 and text "x".
      changeStart = start;
      changeLength = before;
      changeText = count <= 0 ? "" : sequence.subSequence(start, start + count).toString();
    }

    @Override public boolean onTextContextMenuItem(final int id) {
      final String action = contextAction(id);
      if (action == null) {
        return super.onTextContextMenuItem(id);
      }
      if (!copyAllowed && (id == android.R.id.copy || id == android.R.id.cut)) {
        // Copy and cut are swallowed while copying is not allowed.
        return true;
      }
      if (owner != null && !suppressCallbacks) {
        this.performAction(action);
      }
      return true;
    }

    public void performAction(final String action) {
      performAction(action, 0);
    }

    public void performAction(final String action, final int modifiers) {
      // A replaced replica is ignored; actions run as ACTION operations through the current
      // connection.
      if (owner.nativeField != this) {
        return;
      }
      owner
        .performNativeOperation(
          new ReplicaOperation(
            ReplicaOperation.ACTION,
            modifiers,
            0,
            action
          ),
          inputConnection
        );
    }

    public boolean reportsCommittedReturn(final CharSequence text) {
      // A lone newline on a writable live field without composition.
      return text != null
        && text.length() == 1
        && text.charAt(0) == '\n'
        && owner != null
        && !suppressCallbacks
        && !readOnly
        && BaseInputConnection.getComposingSpanStart(getText()) < 0;
    }

    public String returnKeyAction() {
      // Multi-line fields return; otherwise committing keys submit, next and previous move, and
      // the rest return.
      if (semanticAcceptsNewlines) {
        return "return";
      }
      if (returnKeyCommits(semanticReturnKey)) {
        return "submit";
      }
      return switch (semanticReturnKey) {
        case RETURN_KEY_NEXT -> "next";
        case RETURN_KEY_PREVIOUS -> "previous";
        default -> "return";
      };
    }

    public boolean selectionLeavesComposition() {
      // True only with a composition the selection does not sit inside.
      final Editable editable = getText();
      return BaseInputConnection.getComposingSpanStart(editable) >= 0
        && !caretWithinComposition(editable, getSelectionStartSafe(), getSelectionEndSafe());
    }

    public void sendCompositionUpdate() {
      // A missing span cancels; otherwise text and caret offset go out, so span 4..7 with caret 5
      // sends cursor 1.
      final Editable editable = getText();
      final int start = BaseInputConnection.getComposingSpanStart(editable);
      final int end = BaseInputConnection.getComposingSpanEnd(editable);
      if (start < 0 || end < start) {
        cancelComposition();
        return;
      }
      if (!compositionActive) {
        beginComposition(start, end - start);
      }
      compositionText = editable.subSequence(start, end).toString();
      final int cursor = clamp(
        getSelectionEndSafe() - start,
        0,
        compositionText.length()
      );
      owner.sendNativeComposition(
        PHASE_UPDATE,
        compositionStart,
        compositionLength,
        compositionText,
        cursor
      );
    }

    public void setCopyAllowed(final boolean allowed) {
      if (copyAllowed != allowed) {
        copyAllowed = allowed;
        if (selectionActionMode != null) {
          // Refresh the open selection menu for the new copy policy.
          selectionActionMode.invalidate();
        }
      }
    }

    public int getSelectionStartSafe() {
      // A negative selection, meaning none, becomes 0.
      return Math.max(0, getSelectionStart());
    }

    public int getSelectionEndSafe() {
      return Math.max(0, getSelectionEnd());
    }

    public boolean isMultiLineControl() {
      // Wrapping or newlines make the field multi-line.
      return semanticWraps || semanticAcceptsNewlines;
    }
    }
  public static final class NativeFieldContext {
    /**
     * Immutable session semantics handed to presenters; performAction checks it is still live.
     */
    private final UniTextNativeInput owner;
    private final int sessionId;
    private final int inputType;
    private final int imeOptions;
    private final int autofillHint;
    private final boolean wraps;
    private final boolean acceptsNewlines;
    private final int returnKey;
    private final boolean readOnly;
    private final boolean copyAllowed;
    private final boolean passwordMode;

    private NativeFieldContext(
      final UniTextNativeInput owner,
      final int sessionId,
      final int inputType,
      final int imeOptions,
      final int autofillHint,
      final boolean wraps,
      final boolean acceptsNewlines,
      final int returnKey,
      final boolean readOnly,
      final boolean copyAllowed,
      final boolean passwordMode
    ) {
      this.owner = owner;
      this.sessionId = sessionId;
      this.inputType = inputType;
      this.imeOptions = imeOptions;
      this.autofillHint = autofillHint;
      this.wraps = wraps;
      this.acceptsNewlines = acceptsNewlines;
      this.returnKey = returnKey;
      this.readOnly = readOnly;
      this.copyAllowed = copyAllowed;
      this.passwordMode = passwordMode;
    }

    public int getReturnKey() { return returnKey; }
    public boolean isReadOnly() { return readOnly; }
    public boolean doesWrap() { return wraps; }
    public boolean acceptsNewlines() { return acceptsNewlines; }
    public boolean isCopyAllowed() { return copyAllowed; }
    public boolean isMultiLine() { return wraps || acceptsNewlines; }
    public boolean isPasswordMode() { return passwordMode; }

    public void performAction(final String action) {
      final Looper mainLooper = Looper.getMainLooper();
      // Presenter actions run only on the main thread.
      if (Looper.myLooper() != mainLooper) {
        Assertions.illegalState("Native field actions require the Android main thread.");
        return;
      }
      // Actions from a replaced context or ended session are refused; frozen sessions warn and
      // drop them.
      if (
        !owner.isNativeField
        || owner.nativeSessionId != sessionId
        || owner.nativeFieldContext != this
        || owner.nativeField == null
        || owner.activeView != owner.nativeField
      ) {
        Assertions.illegalState("The native field session is no longer active.");
        return;
      }
      if (owner.inputProducerFrozen) {
        Assertions.warn("The native field session is not accepting input.");
        return;
      }
      if (ReplicaEditText.isSupportedAction(action)) {
        owner.nativeField.performAction(action);
        return;
      }
      Assertions.warn(ToStringHelper.concat("Unknown native field action: ", action));
    }
  }

    /** A focusable view that receives IME input for the active transparent session. */
    public static class KeyReceiverView extends View {
        private final UniTextNativeInput owner;
        /**
         * Mutable so resumeTransparent can rebind the view to a new session.
         */
        private int sessionId;
        private int epoch;
        private int inputType;
        private int imeOptions;
        private final Editable editable;

        public KeyReceiverView(
                Context context,
                UniTextNativeInput owner,
                int initialSessionId,
                int initialEpoch,
                int inputType,
                int imeOptions,
                Editable editable
        ) {
            super(context);
            this.owner = owner;
            this.sessionId = initialSessionId;
            this.epoch = initialEpoch;
            this.inputType = inputType;
            this.imeOptions = imeOptions;
            this.editable = editable;
            // Focusable in touch mode so it can hold IME focus.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        /**
         * Routes a key while this view is active and has a connection, unless it is BACK
         * or neither maps to a known key nor produces a character.
         */
        private boolean routesKey(int keyCode, KeyEvent event, UniTextInputConnection ic) {
            return owner.activeView == this
                    && ic != null
                    && keyCode != KeyEvent.KEYCODE_BACK
                    && (UniTextInputConnection.mapKeyEvent(event) >= 0
                    || event.getUnicodeChar(event.getMetaState()) != 0);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            // Always an editor, so the IME connects to this bare view.
            return true;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // Only the active receiver connects; the new connection becomes current, making older
            // ones stale.
            if (owner.activeView != this) {
                return null;
            }
            outAttrs.inputType = this.inputType;
            outAttrs.imeOptions = this.imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN;
            outAttrs.actionLabel = null;
            outAttrs.initialSelStart = Math.max(0, Selection.getSelectionStart(editable));
            outAttrs.initialSelEnd = Math.max(0, Selection.getSelectionEnd(editable));
            final UniTextInputConnection ic =
                    new UniTextInputConnection(this, editable, sessionId, epoch);
            owner.transparentInputConnection = ic;
            return ic;
        }

        @Override
        public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            if (!gainFocus && owner.activeView == this) {
                // Take focus back on a later loop pass while this view is still active.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (owner.activeView == KeyReceiverView.this) {
                            KeyReceiverView.this.requestFocus();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Routed keys go to the current connection.
            final UniTextInputConnection ic = owner.transparentInputConnection;
            if (!routesKey(keyCode, event, ic)) {
                return super.onKeyDown(keyCode, event);
            }
            return ic.sendKeyEvent(event);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (owner.activeView == this && keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                final UniTextInputConnection ic = owner.transparentInputConnection;
                if (ic != null) {
                    // Commit any live composition before Back is reported.
                    ic.commitComposition();
                }
                // Back is reported with id 28 and no modifiers, then the platform default runs.
                sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        UniTextInputConnection.mapKeyEvent(event)
                                + String.valueOf(FIELD_SEPARATOR) + "0");
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Ups of routed keys are consumed, matching onKeyDown.
            return routesKey(keyCode, event, owner.transparentInputConnection)
                    || super.onKeyUp(keyCode, event);
        }

        public void rebind(int newSessionId, int newEpoch, int newInputType, int newImeOptions) {
            // Changes identity only; the caller restarts the IME.
            this.sessionId = newSessionId;
            this.epoch = newEpoch;
            this.inputType = newInputType;
            this.imeOptions = newImeOptions;
        }
    }

    /** Snapshot of a replica's text, selection, composition and composing spans. */
    public static final class ReplicaState {
        private static final Object[] NO_SPANS = new Object[0];
        private static final int[] NO_SPAN_VALUES = new int[0];
        /**
         * Text stays null in snapshots without it until captureText fills it.
         */
        private String text;
        private final int selectionStart;
        private final int selectionEnd;
        private final boolean compositionActive;
        private final int compositionStart;
        private final int compositionLength;
        private final String compositionText;
        private final ReplicaInputConnection inputConnection;
        private final Typeface typeface;
        private final Object[] composingSpans;
        private final int[] composingStarts;
        private final int[] composingEnds;
        private final int[] composingFlags;

        private ReplicaState(ReplicaEditText replica, boolean includeText) {
            final Editable editable = replica.getText();
            if (includeText) {
                this.text = editable.toString();
            }
            this.selectionStart = replica.getSelectionStart();
            this.selectionEnd = replica.getSelectionEnd();
            if (selectionStart < 0 || selectionEnd < 0) {
                Assertions.illegalState("A native field replica has no selection.");
                throw null;
            }
            this.compositionActive = replica.compositionActive;
            this.compositionStart = replica.compositionStart;
            this.compositionLength = replica.compositionLength;
            this.compositionText = replica.compositionText;
            this.inputConnection = replica.inputConnection;
            this.typeface = replica.getTypeface();
            // Composing spans are saved with start, end and flags only when a composition exists.
            if (compositionActive
                    || BaseInputConnection.getComposingSpanStart(editable) >= 0) {
                final Object[] allSpans = editable.getSpans(0, editable.length(), Object.class);
                final ArrayList<Object> composing = new ArrayList<Object>();
                for (final Object span : allSpans) {
                    if ((editable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                        composing.add(span);
                    }
                }
                final int composingCount = composing.size();
                this.composingSpans = composing.toArray(new Object[composingCount]);
                this.composingStarts = new int[composingCount];
                this.composingEnds = new int[composingCount];
                this.composingFlags = new int[composingCount];
                for (int index = 0; index < composingCount; index++) {
                    final Object span = this.composingSpans[index];
                    composingStarts[index] = editable.getSpanStart(span);
                    composingEnds[index] = editable.getSpanEnd(span);
                    composingFlags[index] = editable.getSpanFlags(span);
                }
            } else {
                this.composingSpans = NO_SPANS;
                this.composingStarts = NO_SPAN_VALUES;
                this.composingEnds = NO_SPAN_VALUES;
                this.composingFlags = NO_SPAN_VALUES;
            }
        }

        private ReplicaState(ReplicaEditText replica) {
            this(replica, true);
        }

        private void captureText(CharSequence currentText) {
            // Only the first change is kept.
            if (text == null) {
                text = currentText.toString();
            }
        }

        private boolean hasExactComposingSpans(Editable editable) {
            // Count, positions and flags must all match.
            if (composingSpans.length == 0) {
                return BaseInputConnection.getComposingSpanStart(editable) < 0;
            }
            final Object[] currentSpans = editable.getSpans(0, editable.length(), Object.class);
            int composingCount = 0;
            for (final Object span : currentSpans) {
                if ((editable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                    composingCount++;
                }
            }
            if (composingCount != composingSpans.length) {
                return false;
            }
            for (int index = 0; index < composingSpans.length; index++) {
                final Object span = composingSpans[index];
                if (editable.getSpanStart(span) != composingStarts[index]
                        || editable.getSpanEnd(span) != composingEnds[index]
                        || editable.getSpanFlags(span) != composingFlags[index]) {
                    return false;
                }
            }
            return true;
        }

        private void restoreComposingSpans(Editable editable) {
            // Positions clamp to the text, so a span 3..9 on 6 characters becomes 3..6.
            BaseInputConnection.removeComposingSpans(editable);
            final int textLength = editable.length();
            for (int index = 0; index < composingSpans.length; index++) {
                final int start = clamp(
                        composingStarts[index], 0, textLength);
                final int end = clamp(
                        composingEnds[index], start, textLength);
                editable.setSpan(
                        composingSpans[index], start, end, composingFlags[index]);
            }
        }
    }

    /** Retries showing the soft keyboard for a view until it shows or the attempts run out. */
    public final class SoftKeyboardRequest extends ResultReceiver implements Runnable {
        /**
         * Visibility and show stamps snapshotted at request time.
         */
        private int attempts;
        private boolean kicked;
        private final View view;
        private final boolean keyboardVisibleAtRequest;
        private final int completedStampAtRequest;
        private final int cancelledStampAtRequest;

        public SoftKeyboardRequest(View view) {
            // Results arrive on the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.view = view;
            this.keyboardVisibleAtRequest = UniTextNativeInput.this.keyboardVisible;
            this.completedStampAtRequest = UniTextNativeInput.this.imeShowCompletedStamp;
            this.cancelledStampAtRequest = UniTextNativeInput.this.imeShowCancelledStamp;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Any result other than shown reschedules.
            if (resultCode != InputMethodManager.RESULT_SHOWN
                    && resultCode != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                schedule();
            }
        }

        @Override
        public void run() {
            // Stops once another view is active.
            if (view != UniTextNativeInput.this.activeView) {
                return;
            }
            // Waits for attach and layout.
            if (!view.isAttachedToWindow() || !view.isLaidOut()) {
                schedule();
                return;
            }
            view.requestFocus();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final boolean showCompleted =
                        UniTextNativeInput.this.imeShowCompletedStamp != completedStampAtRequest;
                final boolean showCancelled =
                        UniTextNativeInput.this.imeShowCancelledStamp != cancelledStampAtRequest;
                final boolean stayedVisible =
                        keyboardVisibleAtRequest && UniTextNativeInput.this.keyboardVisible;
                // Keep asking during the first attempts, while hidden, or after a cancelled show.
                if (attempts <= 2 || !UniTextNativeInput.this.keyboardVisible
                        || (!showCompleted && showCancelled && !stayedVisible)) {
                    final WindowInsetsController controller = view.getWindowInsetsController();
                    if (controller != null) {
                        controller.show(WindowInsets.Type.ime());
                    }
                    // From attempt 6, a cancelled, never completed show while insets claim
                    // visibility gets one focus pulse.
                    if (attempts >= KEYBOARD_KICK_ATTEMPT && !kicked && showCancelled && !showCompleted
                            && UniTextNativeInput.this.stateClaimsImeVisible(view)) {
                        kicked = true;
                        UniTextNativeInput.this.runImeControlKick(view);
                    }
                    UniTextNativeInput.this.forcePresentationFrame();
                    schedule();
                }
            } else {
                final InputMethodManager imm = (InputMethodManager)
                        UniTextNativeInput.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Below API 30, a false showSoftInput reschedules.
                if (imm != null && !imm.showSoftInput(view, 0, this)) {
                    schedule();
                }
            }
        }

        public void schedule() {
            // Attempt n waits n times 50 ms; after 10 attempts it stops.
            attempts += 1;
            if (attempts > KEYBOARD_SHOW_ATTEMPTS) {
                return;
            }
            view.postDelayed(this, attempts * KEYBOARD_SHOW_RETRY_MS);
        }
    }

    /**
     * The default presentation: a theme-backed surface holding the replica field and, for
     * fields that accept newlines, an action button beside it.
     */
    public static final class SystemNativeFieldPresenter implements NativeFieldPresenter {
        /**
         * Button size and surface padding in dp.
         */
        private static final float ACTION_SIZE_DP = 48f;
        private static final float SURFACE_INSET_DP = 8f;

        private SystemNativeFieldPresenter() {}

        private static void bindAction(View button, final NativeFieldContext fieldContext, final String action) {
            // Clicks run through the context's checks.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    fieldContext.performAction(action);
                }
            });
        }

        private static ImageButton createActionButton(Context context, NativeFieldContext fieldContext) {
            String action = "submit";
            final String description;
            final int glyph;
            // Only "next" and "previous" change the action. Go, search, send and done all submit,
            // and any other value gives no button.
            switch (fieldContext.getReturnKey()) {
                case RETURN_KEY_GO:
                    description = "Go";
                    glyph = ActionGlyph.ARROW_FORWARD;
                    break;
                case RETURN_KEY_SEARCH:
                    description = "Search";
                    glyph = ActionGlyph.SEARCH;
                    break;
                case RETURN_KEY_SEND:
                    description = "Send";
                    glyph = ActionGlyph.ARROW_UP;
                    break;
                case RETURN_KEY_NEXT:
                    action = "next";
                    description = "Next field";
                    glyph = ActionGlyph.CHEVRON_DOWN;
                    break;
                case RETURN_KEY_PREVIOUS:
                    action = "previous";
                    description = "Previous field";
                    glyph = ActionGlyph.CHEVRON_UP;
                    break;
                case RETURN_KEY_DONE:
                    description = "Done";
                    glyph = ActionGlyph.CHECK;
                    break;
                default:
                    return null;
            }
            final ImageButton button =
                    new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
            button.setImageDrawable(new ActionGlyph(context, glyph));
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int size = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, ACTION_SIZE_DP,
                    context.getResources().getDisplayMetrics()));
            button.setMinimumWidth(size);
            button.setMinimumHeight(size);
            button.setPadding(0, 0, 0, 0);
            button.setContentDescription(description);
            button.setTag(new ActionTag(action));
            bindAction(button, fieldContext, action);
            return button;
        }

        private static View findActionButton(View view) {
            // Finds the ActionTag view, depth first.
            if (view.getTag() instanceof ActionTag) {
                return view;
            }
            if (!(view instanceof ViewGroup)) {
                return null;
            }
            final ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                final View found = findActionButton(group.getChildAt(index));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        @Override
        public View create(
                Activity activity,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation) {
            // Uses the theme's colorBackground resource or color; anything else fails.
            final Context context = replicaInput.getContext();
            final FrameLayout surface = new FrameLayout(context);
            final TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
                Assertions.illegalState("The device theme has no colorBackground.");
                return null;
            }
            if (value.resourceId != 0) {
                surface.setBackgroundResource(value.resourceId);
            } else {
                if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
                        || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                    Assertions.illegalState("The device colorBackground is not drawable.");
                    return null;
                }
                surface.setBackgroundColor(value.data);
            }
            final int inset = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, SURFACE_INSET_DP,
                    context.getResources().getDisplayMetrics()));
            surface.setPadding(inset, inset, inset, inset);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Multi-line fields get a button when the return key has one, in a bottom-aligned row.
            final ImageButton button = fieldContext.acceptsNewlines()
                    ? createActionButton(context, fieldContext)
                    : null;
            if (button == null) {
                surface.addView(replicaInput, params);
                return surface;
            }
            final LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.BOTTOM);
            row.addView(replicaInput, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            surface.addView(row, params);
            return surface;
        }

        @Override
        public void destroy(View presentationView, EditText replicaInput) {}

        @Override
        public void layout(
                View presentationView,
                EditText replicaInput,
                int marginLeftPx,
                int marginTopPx,
                int marginRightPx,
                int marginBottomPx,
                int keyboardBottomPx) {
            final View button = findActionButton(presentationView);
            if (button != null) {
                // Submitting is only offered once the field has text.
                final boolean enabled = !("submit".equals(((ActionTag) button.getTag()).action)
                        && replicaInput.length() <= 0);
                if (button.isEnabled() != enabled) {
                    button.setEnabled(enabled);
                }
            }
            // Docks at the bottom inside side insets; keyboard 900 and inset 48 give a 900 bottom
            // margin.
            final FrameLayout.LayoutParams layoutParams;
            if (presentationView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                layoutParams = (FrameLayout.LayoutParams) presentationView.getLayoutParams();
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.leftMargin = marginLeftPx;
            layoutParams.rightMargin = marginRightPx;
            layoutParams.bottomMargin = Math.max(keyboardBottomPx, marginBottomPx);
            presentationView.setLayoutParams(layoutParams);
        }

        @Override
        public void update(
                View presentationView,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation) {
            // The placeholder becomes the hint; an empty identifier clears the tag.
            replicaInput.setHint(presentation.placeholder);
            replicaInput.setTag(presentation.identifier.isEmpty() ? null : presentation.identifier);
            final View button = findActionButton(presentationView);
            if (button != null) {
                // The button is rebuilt for the current field context, so it shows and performs
                // the current return key's action, or goes when the field no longer has one.
                final ViewGroup row = (ViewGroup) button.getParent();
                final ImageButton current = fieldContext.acceptsNewlines()
                        ? createActionButton(replicaInput.getContext(), fieldContext) : null;
                if (current != null) row.addView(current, row.indexOfChild(button), button.getLayoutParams());
                row.removeView(button);
            }
        }

        /** Marks the action button and carries the action it performs. */
        public static final class ActionTag {
            private final String action;

            private ActionTag(String action) {
                this.action = action;
            }
        }
    }

    /** Stroked path glyphs for the native field's action button. */
    public static final class ActionGlyph extends Drawable {
        /**
         * Glyph ids chosen by createActionButton.
         */
        static final int ARROW_UP = 0;
        static final int ARROW_FORWARD = 1;
        static final int SEARCH = 2;
        static final int CHECK = 3;
        static final int CHEVRON_DOWN = 4;
        static final int CHEVRON_UP = 5;
        /**
         * A 24 dp box with a 2 dp round stroke.
         */
        private static final float BOX_DP = 24f;
        private static final float STROKE_DP = 2f;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int shape;
        private final boolean mirrored;
        private final int box;

        public ActionGlyph(Context context, int shape) {
            this.shape = shape;
            final DisplayMetrics metrics =
                    context.getResources().getDisplayMetrics();
            this.box = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, BOX_DP, metrics));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, STROKE_DP, metrics));
            paint.setColor(resolveAccent(context));
            // The forward arrow mirrors in right-to-left layouts.
            mirrored = shape == ARROW_FORWARD
                    && context.getResources().getConfiguration()
                    .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        private static int resolveAccent(Context context) {
            // The accent resource or raw color.
            final TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(
                    android.R.attr.colorAccent, value, true)) {
                Assertions.illegalState("The device theme has no colorAccent.");
                return 0;
            }
            return value.resourceId != 0
                    ? context.getResources().getColor(value.resourceId)
                    : value.data;
        }

        @Override
        public int getIntrinsicWidth() {
            return box;
        }

        @Override
        public int getIntrinsicHeight() {
            return box;
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawn in the largest centred square; 48x40 bounds give a 40 square offset 4 px
            // right.
            final Rect bounds = getBounds();
            final float size = Math.min(bounds.width(), bounds.height());
            if (size <= 0f) {
                return;
            }
            buildPath(size);
            final int restore = canvas.save();
            canvas.translate(
                    bounds.left + (bounds.width() - size) / 2f,
                    bounds.top + (bounds.height() - size) / 2f);
            if (mirrored) {
                canvas.translate(size, 0f);
                canvas.scale(-1f, 1f);
            }
            canvas.drawPath(path, paint);
            canvas.restoreToCount(restore);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, since only strokes are drawn.
            return PixelFormat.TRANSLUCENT;
        }

        private void buildPath(float size) {
            // Points are fractions of the square, scaled by move and line.
            path.reset();
            switch (shape) {
                case ARROW_UP:
                    move(size, 0.50f, 0.84f);
                    line(size, 0.50f, 0.18f);
                    move(size, 0.24f, 0.44f);
                    line(size, 0.50f, 0.18f);
                    line(size, 0.76f, 0.44f);
                    break;
                case ARROW_FORWARD:
                    move(size, 0.16f, 0.50f);
                    line(size, 0.82f, 0.50f);
                    move(size, 0.56f, 0.24f);
                    line(size, 0.82f, 0.50f);
                    line(size, 0.56f, 0.76f);
                    break;
                case SEARCH:
                    path.addCircle(size * 0.44f, size * 0.44f, size * 0.24f, Path.Direction.CW);
                    move(size, 0.62f, 0.62f);
                    line(size, 0.84f, 0.84f);
                    break;
                case CHECK:
                    move(size, 0.18f, 0.52f);
                    line(size, 0.42f, 0.76f);
                    line(size, 0.82f, 0.26f);
                    break;
                case CHEVRON_DOWN:
                    move(size, 0.24f, 0.40f);
                    line(size, 0.50f, 0.66f);
                    line(size, 0.76f, 0.40f);
                    break;
                case CHEVRON_UP:
                    move(size, 0.24f, 0.60f);
                    line(size, 0.50f, 0.34f);
                    line(size, 0.76f, 0.60f);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown action glyph: " + shape);
            }
        }

        private void move(float size, float x, float y) {
            path.moveTo(x * size, y * size);
        }

        private void line(float size, float x, float y) {
            path.lineTo(x * size, y * size);
        }
    }
}
