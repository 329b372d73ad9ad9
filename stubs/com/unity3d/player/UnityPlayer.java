// Stand-in for Unity's UnityPlayer (the host engine, not served): holds the current Activity and
// hands each message meant for a C# GameObject to the log, where a run or a test reads it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
