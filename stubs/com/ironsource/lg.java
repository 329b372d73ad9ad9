// Stand-in for ironSource's lg (obfuscated, not served): posts an action to a handler or an
// ironSource thread.
package com.ironsource;

import android.os.Handler;

import com.ironsource.environment.thread.b_2;

import app.actions.Action;

public class lg {
    public static void b(Handler handler, Action action) {
        handler.post(action);
    }

    public static void d(b_2 thread, Action action) {
        new Handler(thread.getLooper()).post(action);
    }
}
