// Stand-in for ironSource's kg factory (obfuscated, not served): builds a B from a C and an I.
package com.ironsource;

public interface kg {
    B a(C c, I i);
}
