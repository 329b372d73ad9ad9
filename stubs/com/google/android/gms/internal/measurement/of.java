// Stand-in for measurement's callable wrapping helper.
package com.google.android.gms.internal.measurement;

import app.futures.FutureCallable;

public final class of {
    public static f5_2 a(FutureCallable callable) {
        return new f5_2(callable);
    }
}
