// Stand-in for Firestore's channel hand-over runnable (obfuscated, not served): on the async queue,
// gives the call provider its new channel.
package z5;

public final class q implements Runnable {
    public final c2.n_2 provider;
    public final o7.b_2 channel;

    public q(c2.n_2 provider, o7.b_2 channel, int kind) {
        this.provider = provider;
        this.channel = channel;
    }

    @Override
    public void run() {
        provider.e = channel;
    }
}
