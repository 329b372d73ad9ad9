// Stand-in for ironSource's ye (obfuscated, not served): an ad adapter that can be started.
package com.ironsource;

public class ye {
    public boolean started;
}
