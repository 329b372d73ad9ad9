// Stand-in for ironSource's Gc listener (obfuscated, not served): told a flag changed.
package com.ironsource;

public interface Gc {
    void a(boolean z);
}
