// Stand-in for ironSource's u_2 (obfuscated, not served): c and d hand back their argument.
package com.ironsource;

public class u_2 {
    public static Object c(org.json.JSONObject json) {
        return json;
    }

    public static Object d(org.json.JSONObject json) {
        return json;
    }
}
