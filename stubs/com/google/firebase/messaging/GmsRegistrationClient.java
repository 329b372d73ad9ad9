// Stand-in for FCM's GMS registration client (not served): a(task) is the failure of a finished
// registration call.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class GmsRegistrationClient {
    public static Exception a(Task task) {
        return task.getException();
    }
}
