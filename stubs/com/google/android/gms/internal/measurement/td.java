// Stand-in for the storage library's android: URI constants (measurement-internal copy).
package com.google.android.gms.internal.measurement;

import android.accounts.Account;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class td {
    /** Module names: [a-z] words joined by single underscores. */
    public static final Pattern a = Pattern.compile("[a-z]+(_[a-z]+)*");
    /** The default account: the shared one. */
    public static final Account b = qd.a;
    /** Module names that may not be used. */
    public static final Set<String> c = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "default", "unused", "special", "reserved", "shared", "virtual", "managed")));
}
