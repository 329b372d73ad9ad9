// Stand-in for FCM's wake-lock holder (obfuscated, not served): intents started while holding a
// wake lock; c() marks one finished and lets go of its lock.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class e0_2 {
    public static final Set<Intent> held = Collections.synchronizedSet(new HashSet<>());

    public static void c(Intent intent) {
        held.remove(intent);
    }
}
