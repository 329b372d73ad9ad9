// Stand-in for ironSource's y5 (obfuscated, not served): a share module that receives store parameters.
package com.ironsource;

import java.util.HashMap;
import java.util.Map;

public class y5_2 {
    public final Map<String, String> params = new HashMap<>();
}
