package com.valdelix.input;
import android.app.Activity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.unity3d.ads.adplayer.c_2;

import java.util.ArrayDeque;

import util.Assertions;

public final class UniTextNativeInput {

    private static UniTextNativeInput instance;
    private int authorityRevision;
    private int dockedFieldBottom;
    private boolean inputProducerFrozen;
    private boolean isNativeField;
    private volatile int keyboardHeight;
    private ReplicaEditText nativeField;
    private NativeFieldContext nativeFieldContext;
    private NativeFieldPresentation nativeFieldPresentation;
    private NativeFieldPresenter nativeFieldPresenter;
    private View nativeFieldRoot;
    private int nativeSessionId;
    private FrameLayout rootContainer;
    /**
     * This is reused by extractClauseInfo on every call instead of allocating a new builder.
     */
    private final StringBuilder clauseBuilder = new StringBuilder(256);

    public interface NativeFieldPresenter {
        View create(
            Activity activity,
            EditText editField,
            NativeFieldContext context,
            NativeFieldPresentation presentation
        );

        /**
         * update must not reparent the root or move the field out of it, and the caller checks
         * this afterwards.
         */
        void update(
            View root,
            EditText editField,
            NativeFieldContext context,
            NativeFieldPresentation presentation
        );

        void layout(
            View root,
            EditText editField,
            int x,
            int y,
            int width,
            int height,
            int keyboardHeight
        );

        void destroy(View root, EditText editField);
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
            String presenterData
        ) {
            this.presenterId = UniTextNativeInput.requireManagedPresenterId(
                presenterId
            );
            // Null strings become empty, so the getters never return null.
            this.placeholder = placeholder != null ? placeholder : "";
            this.identifier = identifier != null ? identifier : "";
            this.presenterData = presenterData != null ? presenterData : "";
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getPresenterData() {
            return presenterData;
        }

        public String getPresenterId() {
            return presenterId;
        }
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
            Assertions.fail(
                "Update requires the exact active native field session."
            );
            return;
        }
        // An equal revision is accepted; only an older one is refused.
        if (authorityRevision < this.authorityRevision) {
            Assertions.fail(
                "A native field update cannot move authority backwards."
            );
            return;
        }
        // Presenters are compared by identity.
        if (presenter != nativeFieldPresenter) {
            Assertions.reject(
                "Changing a native field presenter requires replacement."
            );
            return;
        }

        // This assumes a context was stored when the session started; it is dereferenced without a
        // null check.
        NativeFieldContext previous = nativeFieldContext;
        // This is taken from the old context, so the keyboard is shown only on a read-only to
        // editable change.
        boolean becameEditable = previous.readOnly && !readOnly;
        // copyAllowed and autofillHint are left out here. A change to only those builds a new
        // context but restarts input only if configureSemantics or layout reports a change.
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
            // When nothing differs, the existing context object is reused unchanged.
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

        // The snapshot is taken before the presenter runs. The rollback below uses it, including
        // its typeface.
        ReplicaState state = new ReplicaState(nativeField);
        // The prior flag value is saved and restored, so an outer suppression survives this call.
        boolean previousSuppress = nativeField.suppressCallbacks;
        nativeField.suppressCallbacks = true;
        boolean semanticsChanged;
        boolean layoutChanged;
        try {
            // The capture bracket is always closed, even if the presenter throws.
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
            // The presenter must keep the root under rootContainer and the field inside the root.
            // Anything else is treated as a failure and rolled back.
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

        // State is committed only after every step succeeded. On failure the session keeps its old
        // context, revision and presentation.
        nativeFieldContext = context;
        this.authorityRevision = authorityRevision;
        nativeFieldPresentation = presentation;
        dockedFieldBottom = keyboardHeight;
        if (semanticsDiffer || semanticsChanged || layoutChanged) {
            // Input restarts before the keyboard is shown, so the IME sees the new configuration.
            restartNativeFieldInput();
        }
        if (becameEditable) {
            showSoftInput(nativeField);
        }
    }

    private void runWhenActivityReady(int sessionId, Runnable action) {
        runWhenActivityReady(sessionId, action, null);
    }

    /**
     * This overload passes session id 0 and a null third argument.
     */
    private void runWhenActivityReady(Runnable action) {
        runWhenActivityReady(0, action, null);
    }

    public static final class NativeFieldEvent {
        private static final int ACTION = 3;
        private static final int BARRIER = 4;
        private static final int COMPOSITION = 1;
        private static final int EDIT = 0;
        private static final int SELECTION = 2;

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
            // Every kind except BARRIER needs an acknowledgement.
            return kind != BARRIER;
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
            // Events built without a request id use 0.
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

        private final int kind;
        private final int first;
        private final int second;
        private final String text;
        private final ArrayDeque<NativeFieldEvent> events =
            new ArrayDeque<>();
        private String baseText;
        private int baseSelectionStart;
        private int baseSelectionEnd;
        private String baseCompositionText;
        private int baseCompositionCursor;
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
                Assertions.fail(
                    "A native field operation has no active replica."
                );
                return;
            }

            if (kind == QUIESCE) {
                // When the replica lost the composition since it was captured, that composition is
                // restored first. The commit (first == 1) or cancel (first == 2) then acts on what
                // the IME saw. Any other value of first leaves the composition alone.
                if (
                    map
                    && baseCompositionText != null
                    && !field.compositionActive
                ) {
                    if (connection == null) {
                        Assertions.fail(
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
                if (first == 1 && field.compositionActive) {
                    field.commitActiveComposition();
                } else if (first == 2 && field.compositionActive) {
                    field.applyCompositionCancel();
                }
                // The barrier carrying second is sent whether or not a composition existed.
                host.sendNativeBarrier(second);
                handled = true;
                return;
            }

            if (kind == ACTION) {
                // The composition is restored before the action for the same reason as for
                // quiesce, so the action sees the IME's composition.
                if (
                    map
                    && baseCompositionText != null
                    && !field.compositionActive
                ) {
                    if (connection == null) {
                        Assertions.fail(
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

            if (kind == RAW_EDIT) {
                // Marked handled before the map check, so an unmapped raw edit is consumed without
                // touching the text.
                handled = true;
                if (!map) {
                    return;
                }

                // For a raw edit, first is a start and second a length. Both ends are mapped
                // separately from the captured base.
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
                // The end is clamped to at least start, so the replace range is never inverted.
                int end = clamp(mappedEnd, start, field.length());

                // Callbacks stay off so the replace and selection do not echo. The edit is then
                // reported once, explicitly, with the replaced length end - start. Afterwards this
                // sets false rather than restoring a prior value.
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

            if (kind == APPLIED_SELECTION) {
                handled = true;
                if (!map) {
                    return;
                }

                // For an applied selection, first and second are both positions.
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

            if (connection == null) {
                Assertions.fail(
                    "A queued IME operation has no InputConnection."
                );
                return;
            }
            // Kinds that set or commit text replace the composition themselves, so only the other
            // kinds restore it first.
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

            // handled takes the connection's result. An unknown kind leaves it false.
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
                    c_2.e(kind, "Unknown native field operation kind: ");
                    break;
            }
        }

        /**
         * This records the composed text and the cursor relative to its start. A span 4..7 with
         * the selection end at 6 gives cursor 2.
         */
        private void captureCompositionBase(ReplicaEditText field) {
            if (!field.compositionActive) {
                return;
            }

            Editable text = field.getText();
            int start = BaseInputConnection.getComposingSpanStart(text);
            int end = BaseInputConnection.getComposingSpanEnd(text);
            // With no composing span the base stays null, and later operations skip restoring.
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
            // Only mapping kinds record a base. For the others baseText stays null and mapPosition
            // just clamps.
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
            // A missing base means the kind never captured one (see needsPositionMapping), so the
            // position is only clamped to the current text.
            if (baseText == null) {
                return clamp(position, 0, currentText.length());
            }

            int baseLength = baseText.length();
            int currentLength = currentText.length();
            int clamped = clamp(position, 0, baseLength);
            int commonLength = Math.min(baseLength, currentLength);
            int prefix = 0;
            // Counts the common prefix. For base "hello world" and current "hello brave world" it
            // stops at 6, where 'w' and 'b' first differ.
            while (
                prefix < commonLength
                && baseText.charAt(prefix) == currentText.charAt(prefix)
            ) {
                prefix += 1;
            }

            int suffix = 0;
            // The suffix is capped at commonLength - prefix so the two runs never claim the same
            // characters. In the example the cap is 11 - 6 = 5, so only "world" counts, even
            // though the space before it also matches.
            while (
                suffix < commonLength - prefix
                && baseText.charAt(baseLength - suffix - 1)
                    == currentText.charAt(currentLength - suffix - 1)
            ) {
                suffix += 1;
            }

            if (clamped <= prefix) {
                return clamped;
            }
            // This is a position in the unchanged tail, so it keeps its distance from the end.
            // Base position 8 maps to 17 - (11 - 8) = 14, the same 'r' in the current text.
            if (clamped >= baseLength - suffix) {
                return currentLength - (baseLength - clamped);
            }

            // A position inside the changed middle keeps its offset from the selection end and is
            // held inside the middle. For base "abcXYZdef" and current "abcQdef", base position 5
            // with selection ends 6 and 4 gives 4 + 5 - 6 = 3, clamped to [3, 4].
            return clamp(
                currentSelectionEnd + clamped - baseSelectionEnd,
                prefix,
                currentLength - suffix
            );
        }

        private boolean needsPositionMapping() {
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
        private int batchDepth;
        private boolean selectionReportPending;
        private ExtractedTextRequest extractMonitorRequest;

        public UniTextInputConnection(
            View targetView,
            Editable editable,
            int sessionId,
            int epoch
        ) {
            // In full-editor mode the base class edits the text in place instead of turning
            // commits into key events.
            super(targetView, true);
            this.targetView = targetView;
            this.editable = editable;
            this.sessionId = sessionId;
            this.epoch = epoch;
        }

        /**
         * This always reports the whole text. Partial offsets of -1 mark it as a full snapshot.
         */
        private static ExtractedText buildExtractedText(Editable editable) {
            ExtractedText extracted = new ExtractedText();
            extracted.text = editable.toString();
            extracted.startOffset = 0;
            extracted.partialStartOffset = -1;
            extracted.partialEndOffset = -1;
            // Selection reads -1 when no selection exists, so both ends are floored at 0.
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
            UniTextNativeInput input = instance;
            // Producing needs this connection to be current and the producer not frozen. instance
            // is read without a null check.
            return isCurrent() && !input.inputProducerFrozen;
        }

        private boolean deleteHardwareComposition(
            Editable editable,
            boolean mutationStarted
        ) {
            int composingStart = BaseInputConnection.getComposingSpanStart(
                editable
            );
            int composingEnd = BaseInputConnection.getComposingSpanEnd(
                editable
            );
            // The selection is pinned inside the composing span, so this path can only delete
            // composed text.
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

            // A collapsed cursor removes one code point: before the cursor when mutationStarted,
            // otherwise after it. It never crosses the span edge. offsetByCodePoints keeps a
            // surrogate pair together, so a cursor at 6 after a pair deletes 4..6.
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
            // This always reports success, even when nothing was deleted.
            return true;
        }

        private boolean deleteText(int beforeLength, int afterLength) {
            Editable editable = getEditable();
            // With no editable the request is still reported as accepted.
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
            int composingStart = Math.min(selectionStart, selectionEnd);
            int composingEnd = Math.max(selectionStart, selectionEnd);
            // The expected range is the selection widened by the requested lengths and clipped to
            // the text. A cursor at 4 with before 2 and after 1 in length 10 gives 2..5.
            int expectedStart = Math.max(0, composingStart - beforeLength);
            int expectedEnd = Math.min(
                oldLength,
                composingEnd + afterLength
            );
            // This is read before the base deletion, because the deletion can remove the composing
            // span.
            boolean compositionActive = hasComposingSpan(editable);
            boolean result = super.deleteSurroundingText(
                beforeLength,
                afterLength
            );
            reportEditableState();
            if (!reportCompositionMutation(editable, compositionActive)) {
                // This counts how many characters of the expected range are still present after
                // the deletion. Expected range 2..5 in a text of length 10 gives 0 when the text
                // shrinks to 7, and 3 when nothing was removed. A negative count means more than
                // the range was removed.
                int removedLength = editable.length() - (
                    oldLength - (expectedEnd - expectedStart)
                );
                if (
                    removedLength < 0
                    || expectedStart + removedLength > editable.length()
                ) {
                    Assertions.fail(
                        "The IME mutated text outside its surrounding range."
                    );
                    return false;
                }
                // A count of 0 after a full deletion reports a replacement of the whole range with
                // "". When nothing was removed, the count equals the range length and no edit is
                // sent.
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

        /**
         * The format is "start,end,selected" clauses joined by ';', in the order getSpans returns
         * them. "abcdef" with underlines 0..3 and 3..6 and a background over 3..6 gives
         * "0,3,0;3,6,1". Empty text gives "".
         */
        private String extractClauseInfo(CharSequence text) {
            if (instance == null) {
                return "";
            }

            // The builder is shared through instance, so calls must not overlap. The result is
            // copied out by toString.
            StringBuilder clauseInfo = instance.clauseBuilder;
            clauseInfo.setLength(0);
            // Plain text, or text without clause spans, becomes one unselected clause covering
            // everything.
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
                        // A background only marks an underline clause as selected if it covers the
                        // whole clause.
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
                // Without underlines, each background span is its own selected clause.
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

            // When every span was empty and skipped, this falls back to one whole-text clause.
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

    }
}
