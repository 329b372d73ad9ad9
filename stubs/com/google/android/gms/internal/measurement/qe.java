// Stand-in for measurement's future handed out for one request and version of a RequestBuilder.
package com.google.android.gms.internal.measurement;

import app.futures.BaseFuture;
import app.request.RequestBuilder;

public final class qe extends BaseFuture {
    public qe(RequestBuilder owner, int version) {
    }
}
