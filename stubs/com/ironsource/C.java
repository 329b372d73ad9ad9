// Stand-in for ironSource's C (obfuscated, not served): the first part a B is built from.
package com.ironsource;

public class C {
}
