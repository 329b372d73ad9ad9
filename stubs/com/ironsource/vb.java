// Stand-in for ironSource's vb (obfuscated, not served): loads an adapter class.
package com.ironsource;

import java.util.ArrayList;
import java.util.List;

public final class vb {
    public static final List<Class> loaded = new ArrayList<>();

    public static void g(Class adapterClass) {
        loaded.add(adapterClass);
    }
}
