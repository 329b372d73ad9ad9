// Stand-in for an obfuscated tagged logger (not served): writes to logcat under its tag.
package com.google.firebase.crashlytics.internal.common;

import android.util.Log;

public final class x_2 {
    public final String tag;

    public x_2(String tag, int kind) {
        this.tag = tag;
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    /** As a joiner (kind 3): appends the items to the builder, separated by tag. */
    public StringBuilder b(StringBuilder builder, java.util.Iterator items) {
        while (items.hasNext()) {
            builder.append(items.next());
            if (items.hasNext()) {
                builder.append(tag);
            }
        }
        return builder;
    }
}
