// Stand-in for Firebase Auth's internal call result: b(Status) fails the call's Task.
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class b0_2 {
    public final TaskCompletionSource a = new TaskCompletionSource();

    public void b(Status status) {
        a.trySetException(new ApiException(status));
    }

    /** The call succeeded: keeps the new token and completes the Task with the updated user. */
    public zzaia token;

    public void m(zzaia token, p1_2 user) {
        this.token = token;
        a.trySetResult(user);
    }
}
