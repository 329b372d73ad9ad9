// Stand-in for GMS's RemoteCall (obfuscated, not served): runs a call on a client, completing the source.
package com.google.android.gms.common.api.internal;

public interface j_2 {
    void accept(Object client, Object taskCompletionSource);
}
