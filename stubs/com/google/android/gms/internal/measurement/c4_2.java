// Stand-in for a measurement flags supplier (not served): supplies the flag factory d4_2.a.
package com.google.android.gms.internal.measurement;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class c4_2 {
    public static final Supplier b = Suppliers.ofInstance(d4_2.a);
}
