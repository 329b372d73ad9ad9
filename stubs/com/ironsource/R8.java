// Stand-in for ironSource's R8 (obfuscated, not served): an ad event that is reported once.
package com.ironsource;

public class R8 {
    public boolean reported;
}
