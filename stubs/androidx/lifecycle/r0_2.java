// Stand-in for AndroidX Lifecycle's ViewModelProvider.Factory (obfuscated, not served).
package androidx.lifecycle;

public interface r0_2 {
    o0 a(Class modelClass);
}
