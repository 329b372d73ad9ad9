// Stand-in for ironSource's T2 (obfuscated, not served): b hands back its argument.
package com.ironsource;

public class T2 {
    public static Object b(org.json.JSONObject json) {
        return json;
    }
}
