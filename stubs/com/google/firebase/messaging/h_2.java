// Stand-in for FCM's obfuscated intent service h (not served): handles routed intents.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    public final List<Intent> handled = new ArrayList<>();

    public void a(Intent intent) {
        handled.add(intent);
    }
}
