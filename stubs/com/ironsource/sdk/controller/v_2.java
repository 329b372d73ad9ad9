// Stand-in for ironSource's controller v (obfuscated, not served): a web controller that receives messages.
package com.ironsource.sdk.controller;

import java.util.ArrayList;
import java.util.List;

public class v_2 {
    public final List<String> messages = new ArrayList<>();

    public static void c(v_2 controller) {
    }

    public static void e(v_2 controller, String message) {
        controller.messages.add(message);
    }
}
