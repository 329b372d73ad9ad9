// Stand-in for the storage library's account serialization constants.
package com.google.android.gms.internal.measurement;

import android.accounts.Account;

public final class qd {
    /** The shared account, written as "shared" in paths. */
    public static final Account a = new Account("shared", "shared");
}
