// Stand-in for ironSource's ye (obfuscated, not served): an ad adapter.
package com.ironsource;

public class ye {
}
