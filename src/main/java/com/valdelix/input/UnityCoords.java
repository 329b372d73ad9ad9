package com.valdelix.input;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Converts between Unity's y-up view space and Android's y-down screen space.
 *
 * <p>The Unity view is the first child of the activity's content view; it is cached and
 * re-resolved when the activity changes or the cached view is no longer attached.</p>
 */
final class UnityCoords {
    /**
     * Scratch for {@link View#getLocationOnScreen}, shared so a conversion allocates nothing.
     */
    private static final int[] loc = new int[2];

    /**
     * The activity the view was last resolved for, or null before the first resolve.
     */
    private static Activity unityViewActivity;

    /**
     * The cached Unity view, or null before the first resolve. Cleared by {@link #reset()}.
     */
    private static View unityView;

    private UnityCoords() {}

    /**
     * The height of the Unity view that lies below the given screen y, clamped to the view's
     * height; 0 when the view cannot be resolved.
     */
    public static int heightBelow(final Activity activity, final int screenY) {
        final View view = resolveUnityView(activity);
        if (view == null)
            return 0;
        view.getLocationOnScreen(loc);
        final int height = view.getHeight();
        // Example: a view with top 200 and height 1000 at screenY 900 gives 200 + 1000 - 900 =
        // 300. A y above the view gives 1000 and one below it gives 0.
        return Math.max(0, Math.min(height, loc[1] + height - screenY));
    }

    /**
     * {@link #heightBelow} for a y measured up from the bottom of the root view.
     */
    public static int heightBelowWindowInset(final Activity activity, final int windowY) {
        final View view = resolveUnityView(activity);
        if (view == null)
            return 0;

        final View root = view.getRootView();
        root.getLocationOnScreen(loc);
        // Example: a root with top 0 and height 2400 at windowY 800 gives a screen y of 1600.
        final int rootBottom = loc[1] + root.getHeight();

        return heightBelow(activity, rootBottom - windowY);
    }

    /** Drops the cached view. */
    public static void reset() {
        unityView = null;
        unityViewActivity = null;
    }

    /**
     * The Unity view: the cached one while it belongs to {@code activity} and is still attached,
     * else the first child of the activity's content view (or the content view itself when it has
     * no children).
     */
    private static View resolveUnityView(final Activity activity) {
        final View cached = unityView;
        if (cached != null && unityViewActivity == activity && cached.isAttachedToWindow())
            return cached;
        final View content = activity.findViewById(android.R.id.content);
        // Falls back to the content view itself when it has no children. A null content view is
        // cached as null, so the next call resolves again.
        final View view = content instanceof ViewGroup && ((ViewGroup)content).getChildCount() > 0
                ? ((ViewGroup)content).getChildAt(0) : content;
        unityView = view;
        unityViewActivity = activity;
        return view;
    }

    /**
     * Unity-local x to an absolute screen x. The x-axis needs no flip, so this is the view's
     * screen origin offset by x.
     */
    public static int toScreenX(final Activity activity, final float x) {
        final View unityView = resolveUnityView(activity);
        if (unityView == null)
            return (int)x;

        unityView.getLocationOnScreen(loc);
        return loc[0] + (int)x;
    }

    /**
     * Unity-local y-up to an absolute screen y: {@code topEdge + height - y}.
     */
    public static int toScreenY(final Activity activity, final float y) {
        final View unityView = resolveUnityView(activity);
        if (unityView == null)
            return (int)y;

        unityView.getLocationOnScreen(loc);
        // Example: top 100, height 1000 and y 300 give 100 + 1000 - 300 = 800.
        return loc[1] + unityView.getHeight() - (int)y;
    }

    /**
     * The Unity content view, or null when it cannot be resolved — the view the native selection
     * UI anchors its menu and magnifier to.
     */
    public static View unityView(final Activity activity) {
        return resolveUnityView(activity);
    }

    /**
     * The Unity view's width in pixels, or 0 when it cannot be resolved.
     */
    public static int viewWidth(final Activity activity) {
        final View unityView = resolveUnityView(activity);
        return unityView != null ? unityView.getWidth() : 0;
    }
}
