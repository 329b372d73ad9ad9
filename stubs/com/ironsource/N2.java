// Stand-in for ironSource's N2 listener (obfuscated, not served).
package com.ironsource;

public interface N2 {
    L2 a_6(boolean z);
}
