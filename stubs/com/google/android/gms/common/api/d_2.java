// Stand-in for Play services' obfuscated ApiException subclass (not served): an ApiException built from a Status.
package com.google.android.gms.common.api;

public class d_2 extends ApiException {
    public d_2(Status status) {
        super(status);
    }
}
