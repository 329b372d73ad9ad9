// Stand-in for AndroidX's ProcessLifecycleOwner (obfuscated, not served): a started and b resumed
// activity counts, c pause sent, d stop sent, f its registry.
package androidx.lifecycle;

public final class c0_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final u_2 f = new u_2();
}
