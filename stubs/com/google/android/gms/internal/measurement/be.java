// Stand-in for the storage library's transform fragment constants.
package com.google.android.gms.internal.measurement;

import java.util.regex.Pattern;

public final class be {
    /** A transform spec in a URI fragment: a name with optional parameters. */
    public static final Pattern a = Pattern.compile("[a-z]+(\\([^)]*\\))?");
}
