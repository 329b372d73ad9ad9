package com.valdelix.input;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.unity3d.ads.adplayer.c_2;
import java.util.ArrayList;

import support.Assertions;

/**
 * Owns the Android side of the Unity text input bridge: the native replica
 * EditText and the IME lifetime.
 */
public final class UniTextNativeInput {
    /**
     * Which view is active is decided by identity. Receivers, connections and posted work check
     * against this field before acting.
     */
    private View activeView;
    private volatile Activity activity;
    /**
     * These two stamps are only compared for change against a snapshot taken in
     * SoftKeyboardRequest, never read as absolute values.
     */
    private volatile int imeShowCancelledStamp;
    private volatile int imeShowCompletedStamp;
    private volatile boolean keyboardVisible;
    private UniTextInputConnection transparentInputConnection;

    public interface NativeFieldPresenter {
        View create(
                Activity activity,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation
        );

        void update(
                View presentationView,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation
        );

        void layout(
                View presentationView,
                EditText replicaInput,
                int marginLeftPx,
                int marginTopPx,
                int marginRightPx,
                int marginBottomPx,
                int keyboardBottomPx
        );

        void destroy(View presentationView, EditText replicaInput);
    }

    /** Presentation settings of a native field; the presenter id must name a managed presenter. */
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
            // Construction depends on requireManagedPresenterId accepting the id. Null text values
            // become empty strings, so the getters never return null.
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

    /** A focusable view that receives IME input for the active transparent session. */
    public static class KeyReceiverView extends View {
        private final UniTextNativeInput owner;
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
            return true;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // An inactive receiver refuses the IME so input cannot reach a session that no longer
            // owns this view.
            if (owner.activeView != this) {
                return null;
            }
            outAttrs.inputType = this.inputType;
            outAttrs.imeOptions = this.imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN;
            outAttrs.actionLabel = null;
            // A selection offset of -1, meaning there is no selection, is reported to the IME as
            // 0.
            outAttrs.initialSelStart = Math.max(0, Selection.getSelectionStart(editable));
            outAttrs.initialSelEnd = Math.max(0, Selection.getSelectionEnd(editable));
            final UniTextInputConnection ic =
                    new UniTextInputConnection(this, editable, sessionId, epoch);
            // Key events routed through onKeyDown use this connection, so the most recently
            // created one receives them.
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
                        // Active ownership is checked again when the posted task runs, because the
                        // active view may have changed after focus was lost.
                        if (owner.activeView == KeyReceiverView.this) {
                            KeyReceiverView.this.requestFocus();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            final UniTextInputConnection ic = owner.transparentInputConnection;
            if (!routesKey(keyCode, event, ic)) {
                return super.onKeyDown(keyCode, event);
            }
            return ic.sendKeyEvent(event);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Only the down event of Back is reported, and only for the active receiver. Calling
            // super afterward still lets the IME handle Back.
            if (owner.activeView == this && keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                final UniTextInputConnection ic = owner.transparentInputConnection;
                if (ic != null) {
                    // Commit any live composition before Back is reported.
                    ic.commitComposition();
                }
                // The mapped key code and "0" are joined by the ASCII unit separator.
                sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        UniTextInputConnection.mapKeyEvent(event)
                                + String.valueOf('\u001f') + "0");
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Routed keys consume their key-up without sending anything, so only the down event
            // reaches the connection.
            return routesKey(keyCode, event, owner.transparentInputConnection)
                    || super.onKeyUp(keyCode, event);
        }

        /**
         * Only connections created after this call carry the new ids. A connection built earlier
         * keeps the session and epoch values passed to it.
         */
        public void rebind(int newSessionId, int newEpoch, int newInputType, int newImeOptions) {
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
            // Without text, the snapshot holds null until captureText fills it. After that the
            // first captured value is kept.
            if (includeText) {
                this.text = editable.toString();
            }
            this.selectionStart = replica.getSelectionStart();
            this.selectionEnd = replica.getSelectionEnd();
            // The constructor never completes with a negative selection, because the throw follows
            // even if fail returns.
            if (selectionStart < 0 || selectionEnd < 0) {
                Assertions.fail("A native field replica has no selection.");
                throw null;
            }
            this.compositionActive = replica.compositionActive;
            this.compositionStart = replica.compositionStart;
            this.compositionLength = replica.compositionLength;
            this.compositionText = replica.compositionText;
            this.inputConnection = replica.inputConnection;
            this.typeface = replica.getTypeface();
            // Spans are scanned whenever a composition is recorded or the editable still holds a
            // composing span. Otherwise the shared empty arrays are used.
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
                // The four arrays are index-aligned: entry i of starts, ends and flags belongs to
                // composingSpans[i].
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
            if (text == null) {
                text = currentText.toString();
            }
        }

        /**
         * True only if the editable holds exactly the recorded composing spans, each at its
         * recorded start and end and with identical flags. With none recorded, true only if the
         * editable has no composing span.
         */
        private boolean hasExactComposingSpans(Editable editable) {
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
            // A differing count means a composing span was added or removed since the snapshot.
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
            // Existing composing spans are removed first so that only the recorded set remains.
            BaseInputConnection.removeComposingSpans(editable);
            final int textLength = editable.length();
            for (int index = 0; index < composingSpans.length; index++) {
                // Offsets are clamped to the current text, so shorter text does not cause setSpan
                // to throw. With length 5, a recorded 3..8 becomes 3..5 and a recorded 7..9
                // becomes 5..5.
                final int start = UniTextNativeInput.clamp(
                        composingStarts[index], 0, textLength);
                final int end = UniTextNativeInput.clamp(
                        composingEnds[index], start, textLength);
                editable.setSpan(
                        composingSpans[index], start, end, composingFlags[index]);
            }
        }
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
         * A deferred action may have no cancellation; cancelling it then does nothing.
         */
        private void cancel() {
            final Runnable cancellation = this.cancellation;
            if (cancellation != null) {
                cancellation.run();
            }
        }
    }

    /** Retries showing the soft keyboard for a view until it shows or the attempts run out. */
    public final class SoftKeyboardRequest extends ResultReceiver implements Runnable {
        private int attempts;
        private boolean kicked;
        private final View view;
        private final boolean keyboardVisibleAtRequest;
        private final int completedStampAtRequest;
        private final int cancelledStampAtRequest;

        public SoftKeyboardRequest(View view) {
            // Results are delivered on the main looper, the same thread that runs the retries.
            super(new Handler(Looper.getMainLooper()));
            this.view = view;
            this.keyboardVisibleAtRequest = UniTextNativeInput.this.keyboardVisible;
            this.completedStampAtRequest = UniTextNativeInput.this.imeShowCompletedStamp;
            this.cancelledStampAtRequest = UniTextNativeInput.this.imeShowCancelledStamp;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Both "shown" and "already shown" end the retries; any other result asks again.
            if (resultCode != InputMethodManager.RESULT_SHOWN
                    && resultCode != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                schedule();
            }
        }

        @Override
        public void run() {
            // A request for a view that is no longer active stops here and schedules nothing more.
            if (view != UniTextNativeInput.this.activeView) {
                return;
            }
            // Focus and show requests are not made for a detached or unlaid view; each wait still
            // uses up one of the attempts.
            if (!view.isAttachedToWindow() || !view.isLaidOut()) {
                schedule();
                return;
            }
            view.requestFocus();
            if (Build.VERSION.SDK_INT >= 30) {
                // The stamps are compared only for change against the values captured when this
                // request was made, so a show or cancel that finished before the request does not
                // count.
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
                    // The control kick happens at most once per request, and only from the seventh
                    // pass on. It needs a cancelled show with no completed one while the window
                    // state still reports the IME as visible.
                    if (attempts >= 6 && !kicked && showCancelled && !showCompleted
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
                // Before API 30 the result arrives in onReceiveResult, which reschedules unless
                // the keyboard is shown. A false return means no result will come, so the retry is
                // scheduled here instead.
                if (imm != null && !imm.showSoftInput(view, 0, this)) {
                    schedule();
                }
            }
        }

        public void schedule() {
            // Every path that retries comes through here, so attempts counts all passes, including
            // those that only waited for attachment or layout.
            attempts += 1;
            if (attempts > 10) {
                return;
            }
            // The delay grows linearly: 50 ms after the first reschedule, 500 ms after the tenth,
            // about 2.75 s in all. The eleventh call posts nothing, so every retry path ends
            // there.
            view.postDelayed(this, attempts * 50L);
        }
    }

    /**
     * The default presentation: a theme-backed surface holding the replica field and, for
     * fields that accept newlines, an action button beside it.
     */
    public static final class SystemNativeFieldPresenter implements NativeFieldPresenter {
        private static final float ACTION_SIZE_DP = 48f;
        private static final float SURFACE_INSET_DP = 8f;

        private SystemNativeFieldPresenter() {}

        private static void bindAction(View button, final NativeFieldContext fieldContext, final String action) {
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
            // Only "next" and "previous" change the action. Return keys 1, 2, 3 and 6 all submit,
            // and any other value gives no button.
            switch (fieldContext.getReturnKey()) {
                case 1:
                    description = "Go";
                    glyph = ActionGlyph.ARROW_FORWARD;
                    break;
                case 2:
                    description = "Search";
                    glyph = ActionGlyph.SEARCH;
                    break;
                case 3:
                    description = "Send";
                    glyph = ActionGlyph.ARROW_UP;
                    break;
                case 4:
                    action = "next";
                    description = "Next field";
                    glyph = ActionGlyph.CHEVRON_DOWN;
                    break;
                case 5:
                    action = "previous";
                    description = "Previous field";
                    glyph = ActionGlyph.CHEVRON_UP;
                    break;
                case 6:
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

        /**
         * A depth-first search in which the first view tagged with ActionTag wins.
         */
        private static View findActionButton(View view) {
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
            final Context context = replicaInput.getContext();
            final FrameLayout surface = new FrameLayout(context);
            final TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
                Assertions.fail("The device theme has no colorBackground.");
                return null;
            }
            // A theme color given as a resource is applied through the resource, and an inline
            // color is applied as its value. Any other inline type is reported and no surface is
            // returned.
            if (value.resourceId != 0) {
                surface.setBackgroundResource(value.resourceId);
            } else {
                if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
                        || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                    Assertions.fail("The device colorBackground is not drawable.");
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
            // The action button is offered only for fields that accept newlines, and only for a
            // known return key. Otherwise the replica fills the surface alone.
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
            // A zero width with weight 1 gives the replica all width left over after the button.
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
            final FrameLayout.LayoutParams layoutParams;
            if (presentationView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                layoutParams = (FrameLayout.LayoutParams) presentationView.getLayoutParams();
            } else {
                // Existing FrameLayout parameters are reused. Width, height, gravity and the side
                // and bottom margins are overwritten either way.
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
            // The surface sits above whichever is higher, the keyboard or the bottom margin. For
            // example, a keyboard at 900 px with a 24 px margin gives 900.
            layoutParams.bottomMargin = Math.max(keyboardBottomPx, marginBottomPx);
            presentationView.setLayoutParams(layoutParams);
        }

        @Override
        public void update(
                View presentationView,
                EditText replicaInput,
                NativeFieldContext fieldContext,
                NativeFieldPresentation presentation) {
            replicaInput.setHint(presentation.placeholder);
            // An empty identifier clears the tag rather than storing "".
            replicaInput.setTag(presentation.identifier.isEmpty() ? null : presentation.identifier);
            final View button = findActionButton(presentationView);
            if (button != null) {
                // The click listener is rebound so the button acts on the current field context,
                // not the one given to create.
                bindAction(button, fieldContext, ((ActionTag) button.getTag()).action);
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
        static final int ARROW_UP = 0;
        static final int ARROW_FORWARD = 1;
        static final int SEARCH = 2;
        static final int CHECK = 3;
        static final int CHEVRON_DOWN = 4;
        static final int CHEVRON_UP = 5;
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
            // At density 3 the 24 dp box is 72 px wide and high.
            this.box = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, BOX_DP, metrics));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, STROKE_DP, metrics));
            paint.setColor(resolveAccent(context));
            // Only the forward arrow is mirrored in right-to-left layouts; the other glyphs are
            // symmetric or point vertically.
            mirrored = shape == ActionGlyph.ARROW_FORWARD
                    && context.getResources().getConfiguration()
                    .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        private static int resolveAccent(Context context) {
            final android.util.TypedValue value = new android.util.TypedValue();
            if (!context.getTheme().resolveAttribute(
                    android.R.attr.colorAccent, value, true)) {
                Assertions.fail("The device theme has no colorAccent.");
                return 0;
            }
            // A color resource is resolved through the resources; otherwise the inline value is
            // used. If the attribute is missing, 0 is returned.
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
            final Rect bounds = getBounds();
            // The glyph is drawn in the largest centered square. Bounds of 144 by 96 give size 96,
            // shifted 24 px to the right.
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
                // The shift before the scale keeps the mirrored glyph inside the same square.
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
            // The glyph is a thin stroke, so most of its bounds stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Coordinates are fractions of the square side. At 72 px, for example, 0.50 maps to 36 px.
         * Unknown shapes add nothing to the path.
         */
        private void buildPath(float size) {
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
                case ActionGlyph.SEARCH:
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
                    c_2.e(
                            shape,
                            "Unknown action glyph: "
                    );
                    break;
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
