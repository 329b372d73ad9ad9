// Stand-in for AndroidX Fragment's FragmentManagerViewModel (obfuscated, not served).
package androidx.fragment.app;

public final class q extends androidx.lifecycle.o0 {
    public final boolean a;

    public q(boolean stateAutomaticallySaved) {
        this.a = stateAutomaticallySaved;
    }
}
