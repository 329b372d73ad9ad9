// Stand-in for a measurement flags supplier (not served): supplies the flag factory b3_2.a.
package com.google.android.gms.internal.measurement;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class a3_2 {
    public static final Supplier b = Suppliers.ofInstance(b3_2.a);
}
