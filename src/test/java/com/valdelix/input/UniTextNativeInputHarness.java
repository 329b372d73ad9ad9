package com.valdelix.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the plug-in as Unity does: public statics called from a Unity thread, replies read from the log. */
abstract class UniTextNativeInputHarness {
    ActivityController<Activity> controller;
    Activity activity;
    View unityView;

    @Before
    public void startUnity() {
        ReflectionHelpers.setStaticField(UniTextNativeInput.class, "instance", null);
        startActivity();
        unity(UniTextNativeInput::initialize);
        ShadowLog.clear();
    }

    @After
    public void stopUnity() {
        ReflectionHelpers.setStaticField(UniTextNativeInput.class, "instance", null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** A new Unity Activity (its player view as content), made Unity's current one. */
    void startActivity() {
        controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        unityView = new View(controller.create().get());
        activity.setContentView(unityView);
        controller.start().postCreate(null).resume().visible();
        idle();
    }

    /** Runs the plug-in as on a device of the given API level. */
    static void apiLevel(int sdk) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Starts a call on a Unity thread and runs the UI thread until the call blocks or ends. */
    static Call call(Runnable body) {
        Call call = new Call(body);
        call.thread.start();
        call.settle();
        return call;
    }

    /** A whole call from Unity's thread; what it throws is rethrown here. */
    static void unity(Runnable body) {
        call(body).join();
    }

    /** A plain single-line native field in the system presenter, caret at the end. */
    static void showNativeField(int session, String text) {
        unity(() -> UniTextNativeInput.showKeyboardNativeField(session, 1, 1, InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_DONE, 6, false, false, false, true, false, -1, text, text.length(),
                text.length(), "system", "", "", ""));
    }

    static WindowInsets imeInsets(int bottom) {
        return new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, bottom))
                .setVisible(WindowInsets.Type.ime(), true).build();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages Unity received since the last take, as "Method(fields|...)". */
    static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            out.add(item.msg.replace("_UniTextNativeInput.", "").replace('\u001f', '|'));
        }
        ShadowLog.clear();
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    <T extends View> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    static final class Call {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final Thread thread;

        Call(Runnable body) {
            thread = new Thread(() -> {
                try {
                    body.run();
                } catch (Throwable t) {
                    failure.set(t);
                }
            }, "UnityMain");
        }

        /** Runs posted UI work until the Unity thread waits or has finished. */
        void settle() {
            while (true) {
                idle();
                Thread.State state = thread.getState();
                if (state == Thread.State.TERMINATED || state == Thread.State.WAITING) {
                    idle();
                    if (shadowOf(Looper.getMainLooper()).isIdle() && thread.getState() != Thread.State.RUNNABLE) return;
                }
                Thread.yield();
            }
        }

        boolean done() {
            return thread.getState() == Thread.State.TERMINATED;
        }

        void join() {
            while (!done()) settle();
            Throwable t = failure.get();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
        }
    }
}
