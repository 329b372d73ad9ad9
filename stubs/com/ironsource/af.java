// Stand-in for ironSource's af (obfuscated, not served): an ad unit that can be shown.
package com.ironsource;

public class af {
    public boolean shown;
}
