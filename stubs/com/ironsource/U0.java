// Stand-in for ironSource's U0 (obfuscated, not served).
package com.ironsource;

public class U0 {
}
