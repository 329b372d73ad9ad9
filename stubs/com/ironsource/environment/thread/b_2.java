// Stand-in for ironSource's handler thread (obfuscated, not served).
package com.ironsource.environment.thread;

import android.os.HandlerThread;

public class b_2 extends HandlerThread {
    public b_2(String name) {
        super(name);
    }
}
