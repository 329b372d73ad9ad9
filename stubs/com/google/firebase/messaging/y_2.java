// Stand-in for the transport runtime's work initializer (obfuscated, not served): c is the event
// store, d the upload scheduler and e the guard the work runs under.
package com.google.firebase.messaging;

public class y_2 {
    public final Object c;
    public final Object d;
    public final Object e;

    public y_2(Object c, Object d, Object e) {
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
