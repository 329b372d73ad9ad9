// Stand-in for an obfuscated Crashlytics holder c (not served): b is its pending task, c its
// settings controller, and h() runs its check.
package com.google.firebase.crashlytics;

public class c_2 {
    public Object b;
    public Object c;
    public Runnable check;

    public void h() {
        check.run();
    }
}
