// Stand-in for AndroidX's fragment host (obfuscated, not served): e is its FragmentManager.
package androidx.fragment.app;

public class f_2 {
    public final FragmentManager e = new FragmentManager();
}
