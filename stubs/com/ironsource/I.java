// Stand-in for ironSource's I (obfuscated, not served): the second part a B is built from.
package com.ironsource;

public class I {
}
