// Stand-in for ironSource's R8 (obfuscated, not served): an ad event.
package com.ironsource;

public class R8 {
}
