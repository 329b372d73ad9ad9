package com.valdelix.input;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import diagnostics.Assertions;
import strings.ToStringHelper;

public final class UniTextNativeInput {
  private ReplicaOperation activeNativeOperation;
  private View activeView;
  private boolean inputProducerFrozen;
  private boolean isNativeField;
  private ReplicaEditText nativeField;
  private NativeFieldContext nativeFieldContext;
  private String nativeMappingText;
  private int nativeSessionId;

  public static final class ReplicaEditText extends EditText
      implements TextWatcher, TextView.OnEditorActionListener {
    private boolean compositionActive;
    private int compositionStart;
    private int compositionLength;
    private String compositionText = "";
    private boolean readOnly;
    private boolean copyAllowed = true;
    private int semanticInputType;
    private int semanticImeOptions;
    private int semanticAutofillHint;
    private boolean semanticWraps;
    private boolean semanticAcceptsNewlines;
    private int semanticReturnKey;
    private boolean semanticReadOnly;
    private boolean semanticCopyAllowed;
    private boolean semanticPasswordMode;
    private boolean semanticsConfigured;
    private ReplicaInputConnection inputConnection;
    private ReplicaState presenterMutationState;
    private boolean suppressCallbacks;
    private int previousSelectionStart;
    private int previousSelectionEnd;
    private int changeStart;
    private int changeLength;
    private String changeText = "";
    private boolean rawEditObserved;
    private String rawBeforeText;
    private int rawBeforeSelectionStart;
    private int rawBeforeSelectionEnd;
    private ActionMode selectionActionMode;
    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
    private final UniTextNativeInput owner;
    private final ActionMode.Callback selectionActionModeCallback = new ActionMode.Callback() {
        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          selectionActionMode = mode;
          int index = 0;
          // The index only advances when nothing was removed, because removing an item shifts the
          // later items down into the same index.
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
          // Returning false when every item was removed stops the selection menu from opening at
          // all.
          return menu.size() > 0;
        }

        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          return false;
        }

        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          final String action = contextAction(item.getItemId());
          if (action == null) {
            return false;
          }
          // With copying disallowed, copy and cut are consumed without doing anything.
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

    public ReplicaEditText(final Context context, final UniTextNativeInput owner) {
      super(context);
      this.owner = owner;
      this.addTextChangedListener(this);
    }

    /**
     * A composition that is already active keeps its range; negative inputs become 0.
     */
    public void beginComposition(final int start, final int length) {
      if (compositionActive) {
        return;
      }
      compositionActive = true;
      compositionStart = Math.max(0, start);
      compositionLength = Math.max(0, length);
    }

    public void clearCompositionState() {
      compositionActive = false;
      compositionText = "";
      compositionStart = 0;
      compositionLength = 0;
    }

    public void commitActiveComposition() {
      if (!compositionActive) {
        return;
      }
      final Editable editable = this.getText();
      final int start = BaseInputConnection.getComposingSpanStart(editable);
      final int end = BaseInputConnection.getComposingSpanEnd(editable);
      // The text under the live composing span is preferred, and the last reported compositionText
      // is used when no valid span is left.
      final String text =
        start >= 0 && end >= start
          ? editable.subSequence(start, end).toString()
          : compositionText;
      // The spans are removed with callbacks suppressed, so dropping them is not reported as an
      // edit.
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
      // Callbacks stay suppressed while the field is reconfigured, so setText and setSelection
      // here are not reported as user edits. The earlier flag is restored rather than cleared, so
      // a nested call keeps the caller's suppression.
      final boolean previousSuppress = suppressCallbacks;
      suppressCallbacks = true;
      try {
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
        final boolean optionsChanged = !semanticsConfigured
          || semanticImeOptions != imeOptions
          || getImeOptions() != imeOptions;
        // This is also true when the view drifted from the states the field always needs, such as
        // disabled or not focusable, so setReadOnly runs again.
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
        // The new values are stored before any apply step, so isMultiLineControl() below reads the
        // new wraps and newline settings, while the inputMethodChanged check above still read the
        // previous ones.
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
        setOnKeyListener(null);
        setOnEditorActionListener(this);
        setCustomSelectionActionModeCallback(selectionActionModeCallback);
        // Filters are removed so that every edit reaches the text unchanged.
        if (getFilters().length != 0) {
          setFilters(NO_FILTERS);
        }
        setCopyAllowed(copyAllowed);
        if (!hasExpectedAutofillPolicy()) {
          applyAutofillPolicy(this, autofillHint);
        }

        final boolean textChanged = state.text != null && !TextUtils.equals(getText(), state.text);
        if (textChanged) {
          setText(state.text);
        }
        Editable editable = getText();
        // The spans are restored after any setText, so they refer to the current text.
        final boolean compositionSyncNeeded = !state.hasExactComposingSpans(editable);
        if (compositionSyncNeeded) {
          state.restoreComposingSpans(editable);
        }
        compositionActive = state.compositionActive;
        compositionStart = state.compositionStart;
        compositionLength = state.compositionLength;
        compositionText = state.compositionText;

        final int textLength = editable.length();
        // For example, with 5 characters a stored selection of 8 becomes 5 and -1 becomes 0.
        final int selectionStart = clamp(state.selectionStart, 0, textLength);
        final int selectionEnd = clamp(state.selectionEnd, 0, textLength);
        final boolean selectionChanged =
          getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd;
        if (selectionChanged) {
          setSelection(selectionStart, selectionEnd);
        }

        // A read-only field keeps no input connection, which matches onCreateInputConnection
        // returning null.
        final UniTextNativeInput.ReplicaInputConnection connection =
          readOnly ? null : state.inputConnection;
        final boolean connectionChanged = inputConnection != connection;
        inputConnection = connection;
        if (getTypeface() != typeface) {
          setTypeface(typeface);
        }
        // The mapping text is cached only for the field that is currently the owner's native
        // field.
        if (state.text != null && this.owner != null && this.owner.nativeField == this) {
          this.owner.nativeMappingText = state.text;
        }
        validateSemantics(state, connection);
        // Returns true when any part of the field had to be changed.
        return semanticsChanged
          || textChanged
          || compositionSyncNeeded
          || selectionChanged
          || connectionChanged;
      } finally {
        suppressCallbacks = previousSuppress;
      }
    }

    /**
     * Reapplies the last stored semantics to a new state. Calling it before configureSemantics is
     * an assertion failure.
     */
    public boolean enforceSemantics(
      final ReplicaState state,
      final Typeface typeface
    ) {
      if (!semanticsConfigured) {
        Assertions.fail("Native field semantics are not configured.");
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
      if (!compositionActive) {
        return;
      }
      // Start and length are read before clearCompositionState, which resets both to zero.
      final int start = compositionStart;
      final int length = compositionLength;
      clearCompositionState();
      owner.sendNativeComposition(2, start, length, "", -1);
    }

    public void commitComposition(final String text) {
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
      // The relayout runs even when callbacks are suppressed, so text set by configureSemantics
      // still reflows the presenter.
      if (this.owner != null && this.owner.nativeField == this) {
        // Reflow the presenter from the completed editable state.
        this.owner.relayoutSystemPresenterForContent();
      }
      if (suppressCallbacks || this.owner == null || this.owner.nativeField != this) {
        return;
      }
      final int selectionStart = getSelectionStartSafe();
      final int selectionEnd = getSelectionEndSafe();
      // An edit made during an active native operation is forwarded as part of it. Any other edit
      // counts as raw and is recorded with the before-state captured in beforeTextChanged, which
      // is then cleared so it is used once.
      if (this.owner.activeNativeOperation != null) {
        this.owner.sendNativeEdit(changeStart, changeLength, changeText, selectionStart, selectionEnd);
      } else if (rawEditObserved) {
        this.owner.recordAppliedRawEdit(changeStart, changeLength, changeText, selectionStart, selectionEnd, rawBeforeText, rawBeforeSelectionStart, rawBeforeSelectionEnd);
        rawBeforeText = null;
        rawEditObserved = false;
      } else {
        Assertions.fail("An unowned native edit has no source state.");
      }
    }

    public void applyAction(final String action, final int logicalKey) {
      final boolean activeComposition = compositionActive;
      // A pending composition is committed first, so the action sees the final text. Input is
      // restarted afterwards only when a composition was active and no replay is running.
      if (activeComposition) {
        // Commit the pending composition before the action is delivered.
        commitActiveComposition();
      }
      this.owner.sendNativeAction(action, logicalKey);
      if (activeComposition && !this.owner.replayingNativeOperations) {
        this.owner.restartNativeFieldInput();
      }
    }

    public void applyCompositionCancel() {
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
      // These values are overwritten by onTextChanged, which is the one afterTextChanged reads.
      changeStart = start;
      changeLength = count;
      if (presenterMutationState != null) {
        presenterMutationState.captureText(sequence);
      }
      if (!suppressCallbacks && this.owner != null && this.owner.activeNativeOperation == null) {
        rawEditObserved = true;
        // The before-text is captured only while a native operation is outstanding; otherwise it
        // stays null.
        rawBeforeText = this.owner.hasOutstandingNativeOperation()
          ? this.owner.captureNativeMappingText(sequence)
          : null;
        rawBeforeSelectionStart = getSelectionStartSafe();
        rawBeforeSelectionEnd = getSelectionEndSafe();
      }
      // Any text change invalidates the cached mapping text; configureSemantics sets it again from
      // the state.
      if (this.owner != null && this.owner.nativeField == this) {
        this.owner.nativeMappingText = null;
      }
    }

    @Override public boolean onCheckIsTextEditor() {
      // A read-only field does not act as a text editor for the keyboard.
      return !this.readOnly && super.onCheckIsTextEditor();
    }

    @Override public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
      if (this.readOnly) {
        return null;
      }
      final InputConnection connection = super.onCreateInputConnection(outAttrs);
      // Asks the keyboard not to use its fullscreen extract mode for this field.
      outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
      inputConnection = connection == null
        ? null
        : new UniTextNativeInput.ReplicaInputConnection(connection, this);
      return inputConnection;
    }

    @Override public boolean onEditorAction(
      final TextView view,
      final int actionId,
      final KeyEvent event
    ) {
      if (owner == null || suppressCallbacks) {
        return true;
      }
      // A null event comes from the soft keyboard and is handled. Only key DOWN events trigger an
      // action; other events are consumed.
      if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
        return true;
      }
      final String action = mapEditorAction(actionId);
      performAction(action, mapModifiers(event));
      return true;
    }

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // Return is reported on DOWN and consumed on UP, so each press gives one action.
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
      // Only Ctrl or Meta combinations are checked; anything else falls through to the platform.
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

    /**
     * The previous selection is updated even when reporting is skipped, so the next recorded
     * change starts from the selection last shown.
     */
    @Override public void onSelectionChanged(final int start, final int end) {
      super.onSelectionChanged(start, end);
      final int clampedStart = Math.max(0, start);
      final int clampedEnd = Math.max(0, end);
      final int previousStart = previousSelectionStart;
      final int previousEnd = previousSelectionEnd;
      previousSelectionStart = clampedStart;
      previousSelectionEnd = clampedEnd;
      // Selection moves during a composition are not reported on their own.
      if (suppressCallbacks || owner == null || owner.nativeField != this || compositionActive) {
        return;
      }
      final ReplicaOperation op = this.owner.activeNativeOperation;
      if (op != null) {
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
      changeStart = start;
      changeLength = before;
      // For example, with sequence "abcd", start 1 and count 2, changeText is "bc".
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

    public void performAction(final String action, final int logicalKey) {
      // Actions from a field that is no longer the owner's native field are dropped.
      if (owner.nativeField != this) {
        return;
      }
      owner
        .performNativeOperation(
          new UniTextNativeInput.ReplicaOperation(
            6,
            logicalKey,
            0,
            action
          ),
          inputConnection
        );
    }

    /**
     * True only for a single committed "\n" on an editable field while no composing span exists.
     */
    public boolean reportsCommittedReturn(final CharSequence text) {
      return text != null
        && text.length() == 1
        && text.charAt(0) == '\n'
        && owner != null
        && !suppressCallbacks
        && !readOnly
        && BaseInputConnection.getComposingSpanStart(getText()) < 0;
    }

    public String returnKeyAction() {
      // A field that accepts newlines always reports "return", whatever return key is configured.
      if (semanticAcceptsNewlines) {
        return "return";
      }
      if (returnKeyCommits(semanticReturnKey)) {
        return "submit";
      }
      return switch (semanticReturnKey) {
        case 4 -> "next";
        case 5 -> "previous";
        default -> "return";
      };
    }

    public boolean selectionLeavesComposition() {
      final Editable editable = getText();
      // True only when a composing span exists and the selection lies outside it.
      return BaseInputConnection.getComposingSpanStart(editable) >= 0
        && !caretWithinComposition(editable, getSelectionStartSafe(), getSelectionEndSafe());
    }

    public void sendCompositionUpdate() {
      final Editable editable = getText();
      final int start = BaseInputConnection.getComposingSpanStart(editable);
      final int end = BaseInputConnection.getComposingSpanEnd(editable);
      // A missing or inverted span ends the composition instead of sending an update.
      if (start < 0 || end < start) {
        cancelComposition();
        return;
      }
      if (!compositionActive) {
        beginComposition(start, end - start);
      }
      compositionText = editable.subSequence(start, end).toString();
      // For example, a composition starting at 10 with text "abc" and selection end 12 gives
      // cursor 2. A selection end of 20 is clamped to 3.
      final int cursor = clamp(
        getSelectionEndSafe() - start,
        0,
        compositionText.length()
      );
      owner.sendNativeComposition(
        0,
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
      // getSelectionStart returns -1 when there is no selection; that case reads as 0.
      return Math.max(0, getSelectionStart());
    }

    public int getSelectionEndSafe() {
      return Math.max(0, getSelectionEnd());
    }

    public boolean isMultiLineControl() {
      return semanticWraps || semanticAcceptsNewlines;
    }
  }
  /**
   * An immutable snapshot of one field session's settings, tied to its session id.
   */
  public static final class NativeFieldContext {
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
      // Actions are accepted only on the main thread, and only while this context still belongs to
      // the current session and the native field is the active view.
      if (Looper.myLooper() != mainLooper) {
        Assertions.fail("Native field actions require the Android main thread.");
        return;
      }
      if (
        !owner.isNativeField
        || owner.nativeSessionId != sessionId
        || owner.nativeFieldContext != this
        || owner.nativeField == null
        || owner.activeView != owner.nativeField
      ) {
        Assertions.fail("The native field session is no longer active.");
        return;
      }
      // While input is frozen, actions are rejected rather than queued.
      if (owner.inputProducerFrozen) {
        Assertions.fail("The native field session is not accepting input.");
        return;
      }
      // Unknown actions only produce a warning and are not forwarded.
      if (ReplicaEditText.isSupportedAction(action)) {
        owner.nativeField.performAction(action);
        return;
      }
      Assertions.warn(ToStringHelper.concat("Unknown native field action: ", action));
    }
  }
}
