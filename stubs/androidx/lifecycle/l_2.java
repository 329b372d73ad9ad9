// Stand-in for AndroidX's Lifecycle.Event (obfuscated, not served).
package androidx.lifecycle;

public enum l_2 {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
