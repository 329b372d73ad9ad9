// Stand-in for measurement's versioned future: a future tagged with the version it serves.
package com.google.android.gms.internal.measurement;

import app.futures.BaseFuture;

public final class re extends BaseFuture {
    public final int h;

    public re(int version) {
        this.h = version;
    }
}
