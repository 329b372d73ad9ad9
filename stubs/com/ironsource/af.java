// Stand-in for ironSource's af (obfuscated, not served): an ad unit.
package com.ironsource;

public class af {
}
