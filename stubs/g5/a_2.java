// Stand-in for Crashlytics' StackTraceTrimmingStrategy (obfuscated, not served).
package g5;

public interface a_2 {
    StackTraceElement[] f(StackTraceElement[] stackTrace);
}
