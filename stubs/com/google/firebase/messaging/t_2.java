// Stand-in for FCM's obfuscated task creator t (not served): c() computes the task's value.
package com.google.firebase.messaging;

import java.util.concurrent.Callable;

public class t_2 {
    public final Callable<?> a;

    public t_2(Callable<?> body) {
        this.a = body;
    }

    public Object c() throws Exception {
        return a.call();
    }
}
