// Stand-in for Crashlytics' obfuscated report persistence (not served): event files are named
// "event" + a 10-digit counter (+ an optional suffix); f is that prefix's length.
package d5;

public final class b_2 {
    public static final int f = "event".length() + 10;
}
