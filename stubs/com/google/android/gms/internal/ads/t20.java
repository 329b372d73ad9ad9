// Stand-in for gRPC's CallOptions builder (obfuscated under ads, not served): a the options, c the
// executor, d the credentials.
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class t20 {
    public Map<Object, Object> a;
    public Object c;
    public Object d;
}
