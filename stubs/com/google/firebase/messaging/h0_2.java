// Stand-in for FCM's WithinAppServiceConnection bind request (obfuscated, not served): the intent
// and the task completed when it is processed.
package com.google.firebase.messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public class h0_2 {
    public final Intent a;
    public final TaskCompletionSource b = new TaskCompletionSource();

    public h0_2(Intent intent) {
        this.a = intent;
    }
}
