package com.valdelix.input;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Arrays;

import support.Assertions;

public final class UniTextNativeInput {

    public interface NativeFieldPresenter {

        View create(
                Activity activity,
                EditText replica,
                NativeFieldContext context,
                NativeFieldPresentation presentation
        );

        void update(
                View presentation,
                EditText replica,
                NativeFieldContext context,
                NativeFieldPresentation nextPresentation
        );

        void layout(
                View presentation,
                EditText replica,
                int width,
                int height,
                int topInset,
                int bottomInset,
                int density
        );

        void destroy(View presentation, EditText replica);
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
            // Null strings become empty, so the getters never return null.
            this.presenterId = requireManagedPresenterId(presenterId);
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

    public static final class ReplicaInputConnection extends InputConnectionWrapper {

        private static final int OP_SET_COMPOSING_TEXT = 0;
        private static final int OP_SET_COMPOSING_REGION = 1;
        private static final int OP_COMMIT_TEXT = 2;
        private static final int OP_FINISH_COMPOSING_TEXT = 3;
        private static final int OP_DELETE_SURROUNDING_TEXT = 4;
        private static final int OP_SET_SELECTION = 5;
        private static final int OP_DELETE_SURROUNDING_TEXT_IN_CODE_POINTS = 10;

        private final ReplicaEditText editor;

        public ReplicaInputConnection(
                InputConnection target,
                ReplicaEditText editor
        ) {
            // Passing false makes the wrapper immutable, so InputConnectionWrapper.setTarget
            // throws rather than retargeting this connection.
            super(target, false);
            this.editor = editor;
        }

        /**
         * Prefers the composing span, including an empty one. Otherwise it uses the selection in
         * order: start 7, end 3 gives start 3, and replacementLength gives 4.
         */
        private int replacementStart() {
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

        /**
         * Does nothing while a composition is active, so repeated composing calls keep the
         * originally recorded start.
         */
        private void beginCompositionFromEditable() {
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
            Editable editable = editor.getText();
            int spanStart = BaseInputConnection.getComposingSpanStart(editable);
            int spanEnd = BaseInputConnection.getComposingSpanEnd(editable);
            // Unlike replacementStart, an empty span is not used here; it falls back to the stored
            // composition text.
            if (spanStart >= 0 && spanEnd > spanStart) {
                return editable.subSequence(spanStart, spanEnd).toString();
            }
            return editor.compositionText;
        }

        public boolean applySetComposingText(CharSequence text, int newCursorPosition) {
            beginCompositionFromEditable();
            // The flag is reset in finally so an exception from the wrapped connection cannot
            // leave callbacks suppressed. While it is set, reportsReturnKey refuses to report
            // Enter.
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
            boolean commitsComposition = editor.compositionActive;
            final int replacementStart = replacementStart();
            final int replacementLength = replacementLength();
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                // The replacement range and the composition flag are captured before this call,
                // because committing clears the composing span and moves the selection.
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
            final Editable editable = editor.getText();
            // An active composition that isComposingRegion rejects for the requested range is
            // committed first, so the new region starts a fresh composition. The range is
            // normalized: start 8, end 5 gives start 5, length 3.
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
            // Read before finishing, because finishComposingText removes the composing span and
            // its text could no longer be located afterwards.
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
            // Without a composition the deletion passes straight through with callbacks live, so
            // it is observed as an ordinary edit. Inside a composition it is suppressed and
            // reported as a composition update instead.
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
            // Counts are anchored at the selection's lower and upper ends, so a reversed selection
            // still deletes outward from the selected text. The code-point counts go through
            // codePointUnitsBefore/After before reaching the char-based delete path.
            int start = Math.min(editor.getSelectionStartSafe(), editor.getSelectionEndSafe());
            int end = Math.max(editor.getSelectionStartSafe(), editor.getSelectionEndSafe());
            return applyDeleteSurroundingText(
                    UniTextNativeInput.codePointUnitsBefore(editable, start, beforeLength),
                    UniTextNativeInput.codePointUnitsAfter(editable, end, afterLength)
            );
        }

        public boolean applySetSelection(int start, int end) {
            editor.suppressCallbacks = true;
            final boolean accepted;
            try {
                accepted = super.setSelection(start, end);
            } finally {
                editor.suppressCallbacks = false;
            }
            // The selection is applied first and only then compared with the composition. Leaving
            // the composition commits it, staying inside only refreshes it, and with no
            // composition the new selection is sent as is.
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
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            OP_SET_COMPOSING_TEXT,
                            newCursorPosition,
                            0,
                            text == null ? "" : text.toString()
                    ),
                    this
            );
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // A committed return is turned into the return-key action and reported as consumed, so
            // the newline is never inserted or sent as an edit.
            if (editor.reportsCommittedReturn(text)) {
                editor.performAction(editor.returnKeyAction(), EditorInfo.IME_ACTION_UNSPECIFIED);
                return true;
            }
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            OP_COMMIT_TEXT,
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
                    new ReplicaOperation(OP_SET_COMPOSING_REGION, start, end, null),
                    this
            );
        }

        @Override
        public boolean finishComposingText() {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(OP_FINISH_COMPOSING_TEXT, 0, 0, null),
                    this
            );
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return editor.owner.performNativeOperation(
                    new ReplicaOperation(
                            OP_DELETE_SURROUNDING_TEXT,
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
                            OP_DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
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
                    new ReplicaOperation(OP_SET_SELECTION, start, end, null),
                    this
            );
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            editor.performAction(ReplicaEditText.mapEditorAction(editorAction));
            return true;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            String action = ReplicaEditText.contextAction(id);
            if (action == null) {
                return super.performContextMenuAction(id);
            }
            // When copying is disallowed, copy and cut are swallowed and reported as handled, so
            // the wrapped connection never performs them. Ids that contextAction does not map go
            // to the wrapped connection.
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

        private static final int PASTE_PLAIN_TEXT_ID =
                systemId("pasteAsPlainText");
        private static final int UNDO_ID = systemId("undo");
        private static final int REDO_ID = systemId("redo");
        private static final String SYNTHESIZED_PASSWORD_HINT = "passwordAuto";
        private static final InputFilter[] NO_FILTERS = new InputFilter[0];

        private final UniTextNativeInput owner;
        private ReplicaInputConnection inputConnection;
        private ActionMode selectionActionMode;
        private KeyListener editableKeyListener;
        private final ActionMode.Callback selectionActionModeCallback;
        private boolean readOnly;

        private ReplicaState presenterMutationState;
        private boolean suppressCallbacks;
        private boolean rawEditObserved;
        private String rawBeforeText;
        private int rawBeforeSelectionStart;
        private int rawBeforeSelectionEnd;
        private int changeStart;
        private int changeLength;
        private String changeText = "";
        private int previousSelectionStart;
        private int previousSelectionEnd;
        private boolean compositionActive;
        private int compositionStart;
        private int compositionLength;
        private String compositionText = "";
        private boolean copyAllowed = true;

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
            super(context, null, android.R.attr.editTextStyle);
            this.owner = owner;
            // Captured before any switch to read-only can null the listener, so editing can be
            // restored later.
            editableKeyListener = getKeyListener();
            addTextChangedListener(this);
            setOnEditorActionListener(this);
            selectionActionModeCallback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    selectionActionMode = mode;
                    // Applied on both create and prepare, so a menu that is rebuilt still lacks
                    // copy and cut.
                    applyCopyPolicy(menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    applyCopyPolicy(menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Returning false leaves item handling to the default editor behavior.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the field only for the mode being destroyed, so an older mode ending
                    // cannot clear a newer one.
                    if (selectionActionMode == mode) {
                        selectionActionMode = null;
                    }
                }
            };
            setCustomSelectionActionModeCallback(selectionActionModeCallback);
        }

        private void applyCopyPolicy(Menu menu) {
            if (copyAllowed) {
                return;
            }
            menu.removeItem(android.R.id.copy);
            menu.removeItem(android.R.id.cut);
        }

        private static int systemId(String name) {
            // getIdentifier returns 0 when the platform lacks the id, and contextAction ignores
            // ids that resolved to 0.
            return Resources.getSystem().getIdentifier(name, "id", "android");
        }

        private void applyInputTraits(
                int effectiveInputType,
                boolean wraps,
                boolean acceptsNewlines,
                boolean passwordMode
        ) {
            setTextIsSelectable(false);
            if (editableKeyListener != null) {
                setKeyListener(editableKeyListener);
            }
            // setInputType can replace the key listener and transformation, so the listener is
            // re-read afterwards and the transformation is set last, letting the expected one win.
            setInputType(effectiveInputType);
            setHorizontallyScrolling(!wraps);
            setMaxLines(acceptsNewlines ? Integer.MAX_VALUE : 1);
            editableKeyListener = getKeyListener();
            if (editableKeyListener == null) {
                Assertions.fail("A writable native field has no KeyListener.");
                return;
            }
            setTransformationMethod(expectedTransformation(passwordMode, acceptsNewlines));
            // Records what the view reports rather than the requested type, so
            // hasCanonicalInputType compares like with like.
            semanticEffectiveInputType = getInputType();
        }

        private boolean hasCanonicalInputType(boolean currentReadOnly) {
            // A read-only field holds a null key listener and is expected to report input type 0
            // (TYPE_NULL).
            return getInputType() == (currentReadOnly ? 0 : semanticEffectiveInputType);
        }

        private boolean hasCanonicalKeyListener(boolean currentReadOnly) {
            return currentReadOnly
                    ? getKeyListener() == null
                    : editableKeyListener != null && getKeyListener() == editableKeyListener;
        }

        private static TransformationMethod expectedTransformation(
                boolean passwordMode,
                boolean acceptsNewlines
        ) {
            if (passwordMode) {
                // Password mode wins even when newlines are accepted. Multi-line fields get no
                // transformation. The getInstance values are shared singletons, so
                // hasExpectedTransformation can compare by identity.
                return PasswordTransformationMethod.getInstance();
            }
            return acceptsNewlines ? null : SingleLineTransformationMethod.getInstance();
        }

        private boolean hasExpectedTransformation(boolean passwordMode, boolean acceptsNewlines) {
            return getTransformationMethod() == expectedTransformation(passwordMode, acceptsNewlines);
        }

        /**
         * Drops the synthesized password hint. The original array is returned when nothing was
         * removed and null when only synthesized hints were present: ["passwordAuto", "username"]
         * gives ["username"].
         */
        private String[] assignedAutofillHints() {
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
            // Autofill importance and hints exist only from API 26, so older devices always pass.
            if (Build.VERSION.SDK_INT >= 26) {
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
            if (Build.VERSION.SDK_INT < 26) {
                return "importance=n/a, hints=n/a";
            }
            return "importance=" + getImportantForAutofill() + ", hints=" + Arrays.toString(getAutofillHints());
        }

        /**
         * Reports only the class name, never the object's contents.
         */
        private static String describe(Object value) {
            if (value == null) {
                return "null";
            }
            return value.getClass().getSimpleName();
        }

        /**
         * Only one capture may be open at a time, and it must be closed with the same state
         * instance, compared by identity.
         */
        private void beginPresenterMutationCapture(ReplicaState state) {
            if (presenterMutationState != null) {
                Assertions.fail("Native field presenter callbacks cannot nest.");
                return;
            }
            presenterMutationState = state;
        }

        private void endPresenterMutationCapture(ReplicaState state) {
            if (presenterMutationState != state) {
                Assertions.fail("Native field presenter callback ordering was corrupted.");
                return;
            }
            presenterMutationState = null;
        }

        private void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            if (readOnly) {
                // The connection is dropped when entering read-only mode. validateSemantics later
                // requires the field to still hold the exact connection passed to it.
                inputConnection = null;
                setKeyListener(null);
                setTextIsSelectable(true);
                setFocusable(true);
                setFocusableInTouchMode(true);
                setShowSoftInputOnFocus(false);
                return;
            }
            setTextIsSelectable(false);
            setKeyListener(editableKeyListener);
            // setRawInputType changes only the type, leaving the restored key listener and the
            // current transformation in place.
            setRawInputType(semanticEffectiveInputType);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setShowSoftInputOnFocus(true);
        }

        // Checks that nothing outside this class altered the configured traits
        // or the replica's text, selection and composition.
        private void validateSemantics(ReplicaState state, ReplicaInputConnection connection) {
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
            // The soft keyboard must show on focus exactly when the field is editable. The field
            // must also stay enabled, focusable and long-clickable in both modes.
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
            // Any installed InputFilter counts as divergence; the replica must carry no filters.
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
            // A null text in the state skips the text comparison; selection, composing spans,
            // composition fields and the connection instance are always compared.
            if ((state.text != null && !TextUtils.equals(getText(), state.text))
                    || getSelectionStart() != state.selectionStart
                    || getSelectionEnd() != state.selectionEnd
                    || !state.hasExactComposingSpans(getText())
                    || compositionActive != state.compositionActive
                    || compositionStart != state.compositionStart
                    || compositionLength != state.compositionLength
                    || !TextUtils.equals(compositionText, state.compositionText)
                    || inputConnection != connection) {
                Assertions.fail("A native field presenter changed replica state.");
            }
        }

        private static boolean isSupportedAction(String action) {
            return "submit".equals(action) || "return".equals(action) || "done".equals(action)
                    || "next".equals(action) || "previous".equals(action) || "cancel".equals(action)
                    || "undo".equals(action) || "redo".equals(action) || "copy".equals(action)
                    || "cut".equals(action) || "paste".equals(action) || "pastePlain".equals(action);
        }

        private static String mapEditorAction(int editorAction) {
            // DONE, GO, SEARCH, SEND and any unlisted action all map to submit.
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
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            // Only Enter and numpad Enter qualify, and never while a composing span exists,
            // callbacks are suppressed, or the field is read-only.
            return owner != null &&
                    !suppressCallbacks &&
                    !readOnly &&
                    BaseInputConnection.getComposingSpanStart(getText()) < 0;
        }

        /**
         * Checks no modifier other than shift, so the caller decides whether the control key was
         * held. Shift+Z and Y both give redo; Shift+V gives plain paste.
         */
        private static String shortcutAction(int keyCode, boolean shiftPressed) {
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
            // A null event yields no modifiers. Ctrl+Shift gives 3.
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

    }
}
