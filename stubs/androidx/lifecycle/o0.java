// Stand-in for AndroidX Lifecycle's ViewModel (obfuscated, not served).
package androidx.lifecycle;

public class o0 {
}
