package com.valdelix.input;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.TextAttribute;

import diagnostics.Assertions;
import util.ToStringHelper;

public final class UniTextNativeInput {
    private static UniTextNativeInput instance;

    private boolean isNativeField;
    private UniTextInputConnection transparentInputConnection;
    private int transparentSessionId;
    private int transparentEpoch;
    private int contextWindowStart;
    private int contextVersion;

    /**
     * Input connection over a local mirror of the text that forwards every edit, selection and
     * composition change as a transparent session message.
     */
    public static class UniTextInputConnection extends BaseInputConnection {
        private final View targetView;
        private final Editable editable;
        private final int sessionId;
        private final int epoch;
        private int batchDepth;
        private boolean selectionReportPending;
        private ExtractedTextRequest extractMonitorRequest;

        private static boolean hasComposingSpan(Editable text) {
            return text != null && getComposingSpanStart(text) >= 0 && getComposingSpanEnd(text) >= 0;
        }

        // True while this connection is still the owner's active transparent surface.
        private boolean isCurrent() {
            // A connection goes stale once the owner switches to a native field, installs another
            // connection, or moves to a new session id or epoch. A stale connection must stop
            // producing messages.
            UniTextNativeInput owner = instance;
            return owner != null && !owner.isNativeField && owner.transparentInputConnection == this
                    && owner.transparentSessionId == sessionId && owner.transparentEpoch == epoch;
        }

        private static boolean isPrintableKey(int key) {
            // Covers exactly the ids mapKeyEvent returns for key codes 29 to 54 and 73. Such keys
            // are not sent as OnKeyDown unless ctrl or meta is held. Otherwise they fall through
            // to the Unicode character path in sendKeyEvent.
            return key >= 0 && key <= 14 || key == 31 || key == 32 || key == 33 || key >= 34 && key <= 42;
        }

        // Maps an Android key code to the native key id, or -1 when the key has no mapping.
        public static int mapKeyEvent(KeyEvent event) {
            switch (event.getKeyCode()) {
                // Key codes 4 and 111 both map to native id 28.
                case 4:
                    return 28;
                case 19:
                    return 17;
                case 20:
                    return 18;
                case 21:
                    return 15;
                case 22:
                    return 16;
                case 29:
                    return 0;
                case 30:
                    return 1;
                case 31:
                    return 2;
                case 32:
                    return 3;
                case 33:
                    return 4;
                case 34:
                    return 5;
                case 35:
                    return 34;
                case 36:
                    return 6;
                case 37:
                    return 31;
                case 38:
                    return 35;
                case 39:
                    return 7;
                case 40:
                    return 36;
                case 41:
                    return 37;
                case 42:
                    return 8;
                case 43:
                    return 38;
                case 44:
                    return 9;
                case 45:
                    return 39;
                case 46:
                    return 40;
                case 47:
                    return 41;
                case 48:
                    return 10;
                case 49:
                    return 32;
                case 50:
                    return 11;
                case 51:
                    return 42;
                case 52:
                    return 12;
                case 53:
                    return 13;
                case 54:
                    return 14;
                case 61:
                    return 27;
                case 66:
                    return 25;
                case 67:
                    return 23;
                case 73:
                    return 33;
                case 82:
                    return 44;
                case 92:
                    return 21;
                case 93:
                    return 22;
                case 111:
                    return 28;
                case 112:
                    return 24;
                case 122:
                    return 19;
                case 123:
                    return 20;
                case 140:
                    return 43;
                case 160:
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
            if (!mutated) {
                return false;
            }
            // When the mutation left no composing span, the composition is reported as ended.
            if (!sendCompositionSnapshot(text)) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            }
            return true;
        }

        private void reportSelection(Editable text) {
            // A caret inside the composition travels in the composition snapshot. Otherwise any
            // composition is committed, and commitComposition reports the selection itself. A
            // separate selection is sent only when nothing was committed.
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
            // The offset and count are clamped into the text. For "a" followed by a surrogate pair
            // and "b", offset 0 with count 2 ends inside the pair, so this returns 3.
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
            // For the same text, offset 3 with count 1 would start inside the pair, so this
            // returns 2. A negative count gives 0.
            int end = clamp(offset, 0, text.length());
            int units = Math.min(Math.max(0, count), end);
            int start = end - units;
            return start > 0 && start < text.length() && Character.isHighSurrogate(text.charAt(start - 1))
                    && Character.isLowSurrogate(text.charAt(start)) ? units + 1 : units;
        }

        private void sendComposition(String text, String clauseInfo, int caret) {
            // The payload is caret, clause info, then the composing text, separated by U+001F,
            // with the text last. The caret is relative to the composition start and clamped to
            // its length. For "abc", a caret of 5 becomes 3 and a caret of -2 becomes 0.
            StringBuilder builder = new StringBuilder(ToStringHelper.capacity(text.length(), 16, clauseInfo))
                    .append(clamp(caret, 0, text.length())).append('\u001f').append(clauseInfo).append('\u001f')
                    .append(text);
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionChanged", builder.toString());
        }

        private boolean sendCompositionSnapshot(Editable text) {
            if (text == null) {
                return false;
            }
            int start = getComposingSpanStart(text);
            int end = getComposingSpanEnd(text);
            if (start >= 0 && end >= 0) {
                CharSequence composing = text.subSequence(start, end);
                // A selection end before the composition gives a negative caret, which
                // sendComposition clamps to 0.
                sendComposition(composing.toString(), extractClauseInfo(composing),
                        Selection.getSelectionEnd(text) - start);
                return true;
            }
            return false;
        }

        private void sendSelection(int start, int end) {
            UniTextNativeInput owner = instance;
            if (owner != null) {
                // Local offsets are shifted by contextWindowStart into whole-document offsets and
                // tagged with contextVersion. With a window start of 100, a local range of 3..5 is
                // sent as 103 and 105.
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnSelectionChanged",
                        owner.contextVersion + "\u001f" + (owner.contextWindowStart + start) + "\u001f"
                        + (owner.contextWindowStart + end));
                return;
            }
            Assertions.fail("A selection report requires an active input owner.");
        }

        private void sendTextReplacement(int start, int length, String text) {
            UniTextNativeInput owner = instance;
            if (owner != null) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextReplacement",
                        owner.contextVersion + "\u001f" + (owner.contextWindowStart + start) + "\u001f" + length
                        + "\u001f" + text);
                return;
            }
            Assertions.fail("Text replacement requires an active input owner.");
        }

        public boolean commitComposition() {
            if (!canProduce()) {
                return false;
            }
            Editable text = getEditable();
            int start = getComposingSpanStart(text);
            int end = getComposingSpanEnd(text);
            // Returns false when nothing is composing, so callers can fall back to their own
            // reporting.
            if (start < 0 || end < start) {
                return false;
            }
            // The order matters: the composing text goes out as input first, then the mirror drops
            // the span and the IME is updated, then the composition end is sent.
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextInput",
                    text.subSequence(start, end).toString());
            super.finishComposingText();
            reportEditableState();
            UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnCompositionEnded", "");
            // The selection is sent only when the caret is not collapsed at the committed end.
            if (Selection.getSelectionStart(text) != end || Selection.getSelectionEnd(text) != end) {
                sendSelection(text);
            }
            return true;
        }

        @Override
        public boolean beginBatchEdit() {
            // Batches nest. State reports are deferred until the outermost endBatchEdit.
            batchDepth++;
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Input is consumed with true even when this connection can no longer produce.
            if (!canProduce()) {
                return true;
            }
            Editable source = getEditable();
            boolean hadPreedit = source != null && getComposingSpanStart(source) >= 0;
            // A lone newline with no preedit is sent as native key id 25, the id mapKeyEvent gives
            // key code 66. It is not inserted into the mirror.
            if (!hadPreedit && text != null && text.length() == 1 && text.charAt(0) == '\n') {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        "25" + "\u001f" + "0");
                return true;
            }
            int beforeLength = source != null ? source.length() : 0;
            // The selection must be captured before super.commitText moves it.
            int beforeStart = source != null
                    ? clamp(Selection.getSelectionStart(source), 0, beforeLength) : 0;
            int beforeEnd = source != null
                    ? clamp(Selection.getSelectionEnd(source), 0, beforeLength) : 0;
            super.commitText(text, newCursorPosition);
            reportEditableState();
            String payload = text != null ? text.toString() : "";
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
            // Counts are UTF-16 units measured outward from the selection edges. They are widened
            // so a surrogate pair is never split.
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
            // Code point counts are converted to UTF-16 units before deleting.
            int beforeUtf16 = text != null ? UniTextNativeInput.codePointUnitsBefore(text, start, beforeCount) : 0;
            int afterUtf16 = text != null ? UniTextNativeInput.codePointUnitsAfter(text, end, afterCount) : 0;
            return deleteText(beforeUtf16, afterUtf16);
        }

        @Override
        public boolean endBatchEdit() {
            // An unmatched end at depth 0 is ignored. The return value stays true while an outer
            // batch is still open.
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
            // On a stale connection this fails the assertion and leaves the mirror untouched.
            if (!isCurrent()) {
                Assertions.fail("Composition commit requires the current InputConnection.");
                return;
            }
            boolean committed = false;
            Editable text = getEditable();
            if (text != null) {
                int start = getComposingSpanStart(text);
                int end = getComposingSpanEnd(text);
                if (start >= 0 && end >= start) {
                    // This path does not report editable state. The composition end is emitted
                    // only when composing text was actually committed.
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
            if (!canProduce()) {
                return true;
            }
            // When a composition existed, commitComposition has already done all the reporting.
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
            Editable text = getEditable();
            if (text == null) {
                return null;
            }
            // A monitoring request is kept so reportEditableState can push extracted-text updates.
            // It stays until another monitoring request replaces it.
            if (request != null && (flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
                extractMonitorRequest = request;
            }
            return buildExtractedText(text);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            if (!canProduce()) {
                return true;
            }
            String action = ReplicaEditText.contextAction(id);
            // Mapped actions go to the native side after committing the composition. The mirror
            // itself is not changed by them.
            if (action != null) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", action);
                return true;
            }
            boolean handled = super.performContextMenuAction(id);
            reportEditableState();
            reportSelection(getEditable());
            return handled;
        }

        @Override
        public boolean performEditorAction(int actionId) {
            if (!canProduce()) {
                return true;
            }
            commitComposition();
            String action = ReplicaEditText.mapEditorAction(actionId);
            // The composition is committed for every action, but "return" is not forwarded as a
            // text action.
            if (!action.equals("return")) {
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", action);
            }
            return true;
        }

        @Override
        public boolean replaceText(int start, int end, CharSequence text, int newCursorPosition,
                TextAttribute textAttribute) {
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
                // The bounds are ordered and clamped against the pre-edit length, because
                // super.replaceText changes the text. The batch makes the IME see one update at
                // the end.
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
            // Inside a batch, the report is only marked pending. It runs in the outermost
            // endBatchEdit.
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
            // Only key-down events act. Other actions are consumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            Editable sourceBeforeEvent = getEditable();
            // Delete keys during a composition edit the composition instead of being mapped.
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
            // Shortcuts are checked before plain key mapping, so ctrl or meta combinations become
            // text actions first.
            if (shortcut != null) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnTextAction", shortcut);
                return true;
            }

            // Mapped non-printable keys, and printable keys with ctrl or meta, go out as native
            // key downs with the modifier bits.
            if (key >= 0 && (!isPrintableKey(key) || (modifiers & (2 | 8)) != 0)) {
                commitComposition();
                UniTextNativeInput.sendTransparentMessage(sessionId, epoch, "OnKeyDown",
                        key + "\u001f" + modifiers);
                return true;
            }

            int codePoint = event.getUnicodeChar(event.getMetaState());
            // A zero code point or a combining accent (dead key) produces nothing, but the event
            // is still consumed.
            if (codePoint != 0 && (codePoint & KeyCharacterMap.COMBINING_ACCENT) == 0) {
                commitComposition();
                commitText(String.valueOf(Character.toChars(codePoint)), 1);
                return true;
            }

            return true;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            if (!canProduce()) {
                return true;
            }
            Editable text = getEditable();
            beginBatchEdit();
            try {
                // Re-marking the same region neither commits the composition nor re-sends the
                // selection.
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
            Editable source = getEditable();
            boolean hadComposition = hasComposingSpan(source);
            boolean updated = super.setComposingText(text, newCursorPosition);
            reportEditableState();
            // An empty composing text clears the span. The end is reported only if a composition
            // existed before.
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
            Editable text = getEditable();
            // The batch collapses the IME update from super.setSelection and this report into one.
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
            int length = text.length();
            // A missing selection (-1) is clamped to 0.
            sendSelection(clamp(Selection.getSelectionStart(text), 0, length),
                    clamp(Selection.getSelectionEnd(text), 0, length));
        }
    }
}
