package com.valdelix.input;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Magnifier;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native text-selection UI for Android: a floating {@link ActionMode} menu, a {@link Magnifier}
 * loupe on API 28+, and PROCESS_TEXT and share launches. Results go back to the Unity receiver
 * through {@code UnitySendMessage}.
 */
public final class UniTextSelectionUI {
    /** The single GameObject that owns the typed UniText selection-UI callbacks. */
    private static final String RECEIVER = "_UniTextSelectionUI";

    /** {@link Magnifier} is API 28+. */
    private static final int MAGNIFIER_API = 28;

    private static final int MENU_API = 23;

    /** Separates the fields of a message sent to the receiver. */
    private static final char SEP = '\u001F';

    /** Fallback title meaning "no framework string": the entry's own title is used instead. */
    private static final int NO_FRAMEWORK_TITLE = 0;
    /**
     * Values of an entry's Standard field in the request payload. Any value not listed here
     * becomes a custom item titled with the entry's own title.
     */
    private static final int STANDARD_COPY = 1;
    private static final int STANDARD_CUT = 0;

    /** Longest text put into an intent extra. */
    private static final int PARCEL_SAFE_TEXT_LENGTH = 100000;

    private static final int STANDARD_PASTE = 2;
    private static final int STANDARD_PASTE_AS_PLAIN_TEXT = 4;
    private static final int STANDARD_SELECT_ALL = 3;
    private static final int STANDARD_SHARE = 5;

    /** Tokens with a {@link UniTextProcessTextActivity} launch whose result has not arrived. */
    private static final Set<Integer> pendingTextProcessing = new HashSet<>();

    /**
     * The resources theme the dark toolbar style has been applied to, or null while the
     * selection toolbar carries the activity theme's face.
     */
    private static Resources.Theme darkenedTheme;

    /** The magnifier host, created lazily the first time a loupe is shown; null until then. */
    private static MagnifierHost magnifier;

    /** The view the running mode was started on, or null while no mode is running. */
    private static View menuAnchor;

    /** The current request's callback, or null. */
    private static MenuCallback menuCallback;

    /** The running mode, or null while no native menu is on screen. */
    private static ActionMode menuMode;

    private UniTextSelectionUI() {}

    /**
     * Applies the UniText dark toolbar style to a light activity theme in night mode, and the
     * light toolbar style once night mode ends on a theme that was darkened.
     */
    private static void applyToolbarTheme(final Activity activity) {
        final Resources.Theme theme = activity.getTheme();
        final boolean night = (activity.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        // Returns when nothing would change: in night mode with this theme already darkened, or
        // outside night mode with this theme not darkened. A different activity theme never equals
        // darkenedTheme, so it is darkened afresh.
        if (night == (theme == darkenedTheme)) {
            return;
        }
        if (night) {
            // A theme that is already dark needs no darkening.
            final TypedValue isLightTheme = new TypedValue();
            // A theme whose isLightTheme attribute cannot be resolved is also left as it is.
            if (!theme.resolveAttribute(android.R.attr.isLightTheme, isLightTheme, true)
                    || isLightTheme.data == 0) {
                return;
            }
        }
        final String overlay = night ? "UniTextDarkToolbar" : "UniTextLightToolbar";
        // The style is looked up by name in the app's merged resources. An id of 0 means no such
        // style exists.
        final int id = activity.getResources().getIdentifier(overlay, "style", activity.getPackageName());
        if (id == 0) {
            Log.w("UniText", overlay +
                    " style is missing from the merged resources; the selection toolbar keeps the activity theme's face.");
            return;
        }
        theme.applyStyle(id, true);
        // The theme is recorded only when it has been darkened, which lets the early return above
        // run the light style once night mode ends.
        darkenedTheme = night ? theme : null;
    }

    /**
     * True if this app may start the processor: one of its own activities, or an exported one
     * whose permission, if any, this app holds.
     */
    private static boolean canStartProcessor(Activity activity, ActivityInfo processor) {
        // A processor in this app's own package can always be started, whether exported or not.
        if (activity.getPackageName().equals(processor.packageName))
            return true;
        if (!processor.exported)
            return false;
        final String permission = processor.permission;
        return permission == null
                || activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : v > max ? max : v;
    }

    private static void emitAction(int token, int index) {
        sendMessage("OnMenuAction", token + String.valueOf(SEP) + index);
    }

    private static void emitDismissed(int token) {
        sendMessage("OnMenuDismissed", Integer.toString(token));
    }

    private static View findSurfaceView(View view) {
        // Depth-first, so the first SurfaceView in child order wins. A view that is neither a
        // SurfaceView nor a group ends its branch.
        if (view instanceof SurfaceView)
            return view;
        if (!(view instanceof ViewGroup))
            return null;
        final ViewGroup group = (ViewGroup)view;
        for (int i = 0; i < group.getChildCount(); ++i) {
            final View found = findSurfaceView(group.getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static void finishMenuOnUi() {
        // The fields are cleared before finish(), so onDestroyActionMode no longer finds its
        // callback current and sends no OnMenuDismissed. A menu closed from here is never reported
        // as dismissed.
        final ActionMode mode = menuMode;
        menuMode = null;
        menuCallback = null;
        menuAnchor = null;
        if (mode != null)
            mode.finish();
    }

    public static void finishTextProcessing(int token, CharSequence text) {
        // Only a pending token is answered. A second result for the same token, or a token never
        // launched through processText, is dropped.
        if (!pendingTextProcessing.remove(token))
            return;
        // A null text sends the token alone, with no separator. Otherwise the message is the
        // token, SEP, then the text.
        sendMessage("OnProcessTextResult", text == null
                ? Integer.toString(token)
                : token + String.valueOf(SEP) + text);
    }

    /** Dismisses any shown loupe. */
    public static void hideMagnifier() {
        if (!isMagnifierSupported())
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (magnifier != null)
                    magnifier.dismiss();
            }
        });
    }

    /** Closes the current request's menu. A no-op for a superseded request. */
    public static void hideMenu(final int token) {
        if (!isMenuSupported())
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A token from a superseded request leaves the newer menu open.
                if (menuCallback != null && menuCallback.token == token)
                    finishMenuOnUi();
            }
        });
    }

    /** Always true. */
    public static boolean isMenuSupported() {
        return true;
    }

    public static boolean isMagnifierSupported() {
        return Build.VERSION.SDK_INT >= MAGNIFIER_API;
    }

    private static Entry[] parseEntries(final String payload) {
        try {
            // Each entry needs Standard, Own, Keep and Title. A missing key or a wrong type throws
            // JSONException, which is rethrown as IllegalArgumentException carrying the payload.
            final JSONArray items = new JSONObject(payload).getJSONArray("Entries");
            final Entry[] entries = new Entry[items.length()];
            for (int i = 0; i < entries.length; ++i) {
                final JSONObject entry = items.getJSONObject(i);
                entries[i] = new Entry(
                        entry.getInt("Standard"),
                        entry.getBoolean("Own"),
                        entry.getBoolean("Keep"),
                        entry.getString("Title"));
            }
            return entries;
        } catch (JSONException exc) {
            throw new IllegalArgumentException("Malformed UniText menu payload: " + payload, exc);
        }
    }

    /**
     * Launches the given component's PROCESS_TEXT activity on the text by way of
     * {@link UniTextProcessTextActivity}. The request stays pending until
     * {@link #finishTextProcessing} receives its result.
     */
    public static void processText(final int request, final String component,
                                   final String text, final boolean readOnly) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                if (activity == null)
                    return;
                // The text is cut to PARCEL_SAFE_TEXT_LENGTH before it goes into the extra.
                final Intent target = new Intent(Intent.ACTION_PROCESS_TEXT)
                        .setType("text/plain")
                        .setComponent(ComponentName.unflattenFromString(component))
                        .putExtra(Intent.EXTRA_PROCESS_TEXT, trimToParcelableSize(text))
                        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly);
                // The request is marked pending before the launch so that finishTextProcessing
                // accepts its result.
                pendingTextProcessing.add(request);
                activity.startActivity(new Intent(activity, UniTextProcessTextActivity.class)
                        .putExtra(UniTextProcessTextActivity.EXTRA_REQUEST, request)
                        .putExtra(UniTextProcessTextActivity.EXTRA_TARGET, target));
            }
        });
    }

    /**
     * Lists the activities that handle plain-text {@code PROCESS_TEXT} and that this app may
     * start, as JSON with their labels and flattened component names.
     */
    public static String queryTextProcessors() {
        // With no current activity the result is an empty list, {"Items":[]}.
        final JSONArray items = new JSONArray();
        final Activity activity = UnityPlayer.currentActivity;
        try {
            if (activity != null) {
                final PackageManager packageManager = activity.getPackageManager();
                final List<ResolveInfo> processors = packageManager.queryIntentActivities(
                        new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0);
                for (final ResolveInfo processor : processors) {
                    final ActivityInfo info = processor.activityInfo;
                    // Activities this app could not start are left out, so every listed component
                    // can be handed to processText.
                    if (!canStartProcessor(activity, info))
                        continue;
                    items.put(new JSONObject()
                            .put("Label", processor.loadLabel(packageManager).toString())
                            .put("Component", new ComponentName(info.packageName, info.name)
                                    .flattenToString()));
                }
            }
            return new JSONObject().put("Items", items).toString();
        } catch (JSONException exc) {
            throw new IllegalStateException("Text processor list could not be encoded", exc);
        }
    }

    /**
     * The view the loupe samples: the first {@link SurfaceView} under Unity's view, else that
     * view itself, or null when it cannot be resolved.
     */
    private static View resolveMagnifierSource(final Activity activity) {
        final View content = UnityCoords.unityView(activity);
        final View surface = findSurfaceView(content);
        return surface != null ? surface : content;
    }

    private static void runOnUi(Runnable action) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
            return;
        activity.runOnUiThread(action);
    }

    /** Calls back into the receiver; a failure is logged, never rethrown. */
    private static void sendMessage(String method, String message) {
        try {
            // A null message is sent as the empty string.
            UnityPlayer.UnitySendMessage(RECEIVER, method, message != null ? message : "");
        } catch (Exception exc) {
            Log.w("UniText", "selection UI sendMessage failed: " + method, exc);
        }
    }

    /** Opens a share chooser for the text. */
    public static void shareText(final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                if (activity == null)
                    return;
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, trimToParcelableSize(text)),
                        null));
            }
        });
    }

    /**
     * Shows — or repositions — the loupe at a Unity-local point.
     *
     * <p>With a positive {@code caretHeight} the focus is clamped inside the caret's own x-band
     * and pinned to its vertical centre; otherwise the focus is used as given.</p>
     */
    public static void showMagnifier(final float focusX, final float focusY,
                                     final float caretX, final float caretY,
                                     final float caretWidth, final float caretHeight) {
        if (!isMagnifierSupported())
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showMagnifierOnUi(focusX, focusY, caretX, caretY, caretWidth, caretHeight);
            }
        });
    }

    private static void showMagnifierOnUi(final float xUnity, final float yUnity,
                                          final float caretX, final float caretY,
                                          final float caretWidth, final float caretHeight) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
            return;
        final View source = resolveMagnifierSource(activity);
        if (source == null)
            return;

        // A new host is made whenever the sampled view changes. The old loupe is dismissed first
        // so that it does not stay on screen.
        if (magnifier == null || magnifier.source != source) {
            if (magnifier != null)
                magnifier.dismiss();
            magnifier = new MagnifierHost(source);
        }

        final int xScreen;
        final int yScreen;
        // Example: with caretX 100 and caretWidth 4, a focus x of 130 clamps to 104. With caretY
        // 50 and caretHeight 20, y is pinned to 60, before the flip to screen space.
        if (caretHeight > 0f) {
            final float x = clamp(xUnity, caretX, caretX + caretWidth);
            xScreen = UnityCoords.toScreenX(activity, x);
            yScreen = UnityCoords.toScreenY(activity, caretY + caretHeight * 0.5f);
        } else {
            xScreen = UnityCoords.toScreenX(activity, xUnity);
            yScreen = UnityCoords.toScreenY(activity, yUnity);
        }

        final int[] origin = new int[2];
        source.getLocationOnScreen(origin);
        // Screen coordinates are made relative to the source view, the space in which
        // Magnifier.show takes its focus.
        final float x = xScreen - origin[0];
        final float y = yScreen - origin[1];
        // A focus outside the source view dismisses the loupe instead of showing it. Points on the
        // edges count as inside.
        if (x < 0f || y < 0f || x > source.getWidth() || y > source.getHeight()) {
            magnifier.dismiss();
            return;
        }
        magnifier.show(x, y);
    }

    /**
     * Shows the native menu anchored to one Unity-local rect. A repeat request on the same
     * anchor view updates the running mode in place; otherwise the mode is restarted.
     */
    public static void showMenu(final int token, final float unityX, final float unityY,
                                final float unityWidth, final float unityHeight,
                                final String entries) {
        if (!isMenuSupported())
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The payload is parsed here on the UI thread, so a malformed payload throws
                // there.
                showMenuOnUi(token, unityX, unityY, unityWidth, unityHeight, parseEntries(entries));
            }
        });
    }

    /**
     * The UI-thread portion of {@link #showMenu}.
     */
    private static void showMenuOnUi(final int token,
                                     final float rectX,
                                     final float rectY,
                                     final float rectWidth,
                                     final float rectHeight,
                                     final Entry[] entries) {
        final Activity activity = UnityPlayer.currentActivity;
        final View anchor = activity != null ? UnityCoords.unityView(activity) : null;
        if (anchor == null)
            return;

        // The theme is set before any mode starts, so the toolbar picks up the current night-mode
        // style.
        applyToolbarTheme(activity);

        final Rect content = new Rect();
        toAnchorRect(anchor, rectX, rectY, rectWidth, rectHeight, content);

        final MenuCallback current = menuCallback;
        // Reuse path: the mode stays on screen and only its token, entries and rect change.
        // invalidate() leads to onPrepareActionMode, which rebuilds the items, and
        // invalidateContentRect() makes the toolbar read the rect again.
        if (menuMode != null && current != null && menuAnchor == anchor) {
            current.token = token;
            current.entries = entries;
            current.content.set(content);
            menuMode.invalidate();
            menuMode.invalidateContentRect();
            return;
        }

        // Any mode on another anchor is closed without an OnMenuDismissed for its token.
        finishMenuOnUi();
        final MenuCallback callback = new MenuCallback(token, entries, content);
        final ActionMode mode = anchor.startActionMode(callback, ActionMode.TYPE_FLOATING);
        if (mode == null) {
            // The system declined the request; report the menu as dismissed.
            emitDismissed(token);
            return;
        }
        // These are recorded only after a successful start, so a refused request leaves no running
        // state.
        menuMode = mode;
        menuCallback = callback;
        menuAnchor = anchor;
    }

    /**
     * Converts a y-up Unity-local rect into the anchor view's y-down coordinates. The two share
     * an x-axis; the y-axis flips.
     */
    private static void toAnchorRect(View anchor,
                                     float rectX,
                                     float rectY,
                                     float rectWidth,
                                     float rectHeight,
                                     Rect into) {
        final int height = anchor.getHeight();
        // Example: anchor height 1000 with rect x 10, y 100, width 40, height 50 gives left 10,
        // top 850, right 50, bottom 900.
        into.set(Math.round(rectX),
                Math.round(height - (rectY + rectHeight)),
                Math.round(rectX + rectWidth),
                Math.round(height - rectY));
    }

    /**
     * Bounds {@code selection} to what a single intent extra carries. The cut lands on a
     * code-point boundary so a surrogate pair straddling it is dropped rather than split.
     */
    private static String trimToParcelableSize(final String selection) {
        if (selection == null || selection.length() <= PARCEL_SAFE_TEXT_LENGTH)
            return selection;
        // Example: for a string of 100001 chars whose char at index 99999 is a high surrogate, the
        // result keeps 99999 chars and drops the whole pair.
        final int end = Character.isHighSurrogate(selection.charAt(PARCEL_SAFE_TEXT_LENGTH - 1))
                ? PARCEL_SAFE_TEXT_LENGTH - 1 : PARCEL_SAFE_TEXT_LENGTH;
        return selection.substring(0, end);
    }

    /**
     * Adds an entry under a framework id, titled with the framework string unless the entry
     * brings its own title or there is no framework string.
     */
    private static MenuItem add(final Menu menu, final Entry entry, final int id,
                                final int order, final int fallbackTitle) {
        // NO_FRAMEWORK_TITLE is never passed to menu.add as a resource id; the entry's own title
        // is used in its place.
        if (entry.ownTitle || fallbackTitle == NO_FRAMEWORK_TITLE)
            return menu.add(0, id, order, entry.title);
        return menu.add(0, id, order, fallbackTitle);
    }

    /**
     * Wraps a {@link Magnifier} and keeps it updated on the source view's animation frames while
     * shown: every frame for a few frames after each new focus, then every
     * {@link #KEEP_ALIVE_FRAMES} frames. {@link #dismiss} stops the cycle.
     */
    public static final class MagnifierHost implements Runnable {
        /** Consecutive frames updated after a new focus. */
        private static final int CATCH_UP_FRAMES = 3;

        /** Frames between updates of an unmoved focus. */
        private static final int KEEP_ALIVE_FRAMES = 8;

        private final Magnifier instance;
        final View source;

        private int catchUp;
        private float focusX;
        private float focusY;
        private boolean focusPending;
        private int idle;
        private boolean showing;

        public MagnifierHost(View source) {
            this.source = source;
            instance = new Magnifier(source);
        }

        private void applyFocus() {
            focusPending = false;
            catchUp = CATCH_UP_FRAMES;
            idle = 0;
            instance.show(focusX, focusY);
        }

        public void dismiss() {
            if (!showing)
                return;
            showing = false;
            focusPending = false;
            source.removeCallbacks(this);
            instance.dismiss();
        }

        @Override
        public void run() {
            if (!showing)
                return;
            // On each frame a pending focus is applied first. Otherwise CATCH_UP_FRAMES
            // consecutive update() calls follow each applied focus, then one update() every
            // KEEP_ALIVE_FRAMES frames.
            if (focusPending) {
                applyFocus();
            } else if (catchUp > 0) {
                --catchUp;
                instance.update();
            } else if (++idle >= KEEP_ALIVE_FRAMES) {
                idle = 0;
                instance.update();
            }
            // The runnable reposts itself every frame while showing. dismiss() removes the queued
            // post, and the showing check stops any run already under way.
            source.postOnAnimation(this);
        }

        /**
         * Shows the loupe at the focus. While it is already shown, the new focus is applied on
         * the next frame.
         */
        public void show(float focusX, float focusY) {
            this.focusX = focusX;
            this.focusY = focusY;
            // While shown, a call only stores the focus, so several calls within one frame
            // collapse into a single show on the next frame.
            if (showing) {
                focusPending = true;
                return;
            }
            showing = true;
            applyFocus();
            // The frame loop is started only on the change from hidden to shown, so at most one
            // loop runs.
            source.postOnAnimation(this);
        }
    }

    /**
     * One item of the menu, decoded from the request payload.
     */
    public static final class Entry {
        final boolean keep;
        final boolean ownTitle;
        final int standard;
        final String title;

        public Entry(final int standard, final boolean ownTitle, final boolean keep, final String title) {
            this.standard = standard;
            this.ownTitle = ownTitle;
            this.keep = keep;
            this.title = title;
        }
    }

    /**
     * Backs the floating {@link ActionMode}. {@code token} and {@code entries} are replaced when a
     * repeat request reuses the running mode.
     */
    public static final class MenuCallback extends ActionMode.Callback2 {
        final Rect content = new Rect();
        Entry[] entries;
        int token;

        public MenuCallback(final int token, final Entry[] entries, final Rect content) {
            this.token = token;
            this.entries = entries;
            this.content.set(content);
        }

        /**
         * Rebuilds the menu from the current entries; each item's order is its entry index.
         */
        private void populate(final Menu menu) {
            menu.clear();
            // Each item's order is its entry index. onActionItemClicked maps a click back to its
            // entry through getOrder().
            for (int i = 0; i < entries.length; ++i) {
                final Entry entry = entries[i];
                switch (entry.standard) {
                case STANDARD_COPY:
                    add(menu, entry, android.R.id.copy, i, android.R.string.copy)
                            .setAlphabeticShortcut('c')
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case STANDARD_CUT:
                    add(menu, entry, android.R.id.cut, i, android.R.string.cut)
                            .setAlphabeticShortcut('x')
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case STANDARD_PASTE:
                    add(menu, entry, android.R.id.paste, i, android.R.string.paste)
                            .setAlphabeticShortcut('v')
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case STANDARD_PASTE_AS_PLAIN_TEXT:
                    // Below API 26 there is no framework string, so the entry's own title is used.
                    final int frameworkTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? android.R.string.paste_as_plain_text : NO_FRAMEWORK_TITLE;
                    add(menu, entry, android.R.id.pasteAsPlainText, i, frameworkTitle)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    break;
                case STANDARD_SELECT_ALL:
                    add(menu, entry, android.R.id.selectAll, i, android.R.string.selectAll)
                            .setAlphabeticShortcut('a')
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case STANDARD_SHARE:
                    // Share has no framework title, so the entry's own title is always used.
                    add(menu, entry, android.R.id.shareText, i, NO_FRAMEWORK_TITLE)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    break;
                default:
                    // Custom items get the id i + 1, which keeps every id above 0.
                    menu.add(0, i + 1, i, entry.title)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    break;
                }
            }
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            final int index = item.getOrder();
            // An order outside the current entries is not handled, and the click is left to the
            // system.
            if (index < 0 || index >= entries.length)
                return false;
            emitAction(token, index);

            // Entries not marked keep close the menu.
            if (!entries[index].keep)
                mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            populate(menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // A callback whose mode was replaced, or closed through finishMenuOnUi, is no longer
            // current and reports nothing. Only a mode ended by the system or by an entry click
            // sends OnMenuDismissed.
            if (menuCallback != this)
                return;
            menuMode = null;
            menuCallback = null;
            menuAnchor = null;
            emitDismissed(token);
        }

        /**
         * Reports the anchor rect the floating toolbar is positioned against.
         */
        @Override
        public void onGetContentRect(final ActionMode mode, final View view, final Rect rect) {
            rect.set(content);
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // The menu is rebuilt on every prepare, which is how invalidate() on the reuse path
            // shows the new entries.
            populate(menu);
            return true;
        }
    }
}
